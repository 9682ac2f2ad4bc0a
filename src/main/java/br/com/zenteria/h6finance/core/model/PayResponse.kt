/*
 * Models a payment response whose pagas list, read per element through FlexStringSerializer, and
 * message default to empty when absent.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PayResponse(
    val pagas: List<@Serializable(with = FlexStringSerializer::class) String> = emptyList(),
    @Serializable(with = FlexStringSerializer::class)
    val message: String = "",
)
