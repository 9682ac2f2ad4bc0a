/*
 * Holds one payment record for kotlinx.serialization, with every property passed through a custom
 * string or double serializer; fields absent from the input take the defaults declared below.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * A missing amount decodes as 0.0, so a zero here cannot tell an absent field from a real zero
 * payment.
 */
@Serializable
data class PaymentInfo(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val provider: String? = null,
    @Serializable(with = FlexStringSerializer::class) val method: String? = null,
    @Serializable(with = FlexDoubleSerializer::class) val amount: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class) val status: String = "",
    @Serializable(with = FlexStringSerializer::class) val paidAt: String? = null,
    @Serializable(with = FlexStringSerializer::class) val periodEnd: String? = null,
    @Serializable(with = FlexStringSerializer::class) val createdAt: String? = null,
)
