/*
 * Short invoice record decoded by kotlinx.serialization, with each field read through a Flex
 * serializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to empty strings or 0.0.
 */
@Serializable
data class InvoiceShort(
    @Serializable(with = FlexStringSerializer::class) val id:            String = "",
    @Serializable(with = FlexStringSerializer::class) val dataVencimento: String = "",
    @Serializable(with = FlexDoubleSerializer::class) val valor:         Double = 0.0,
)
