/*
 * Carries a single status string through a custom serializer, defaulting to "pending" when the
 * field is absent.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PaymentStatusResponse(
    @Serializable(with = FlexStringSerializer::class) val status: String = "pending",
)
