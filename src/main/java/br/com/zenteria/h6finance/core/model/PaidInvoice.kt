/*
 * Models one paid invoice decoded by kotlinx.serialization, with each field read through
 * FlexStringSerializer or FlexDoubleSerializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Only id and valor are non-nullable; when a key is absent they default to an empty string and
 * 0.0, and every other field defaults to null.
 */
@Serializable
data class PaidInvoice(
    @Serializable(with = FlexStringSerializer::class)
    val id: String = "",
    @Serializable(with = FlexStringSerializer::class)
    val servicos: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val dataVencimento: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val dataPagamento: String? = null,
    @Serializable(with = FlexDoubleSerializer::class)
    val valor: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class)
    val valorPago: Double? = null,       // pode ser null
    @Serializable(with = FlexStringSerializer::class)
    val metodoPagamento: String? = null,
)
