/*
 * Holds one invoice record that kotlinx.serialization reads and writes, with each property handled
 * by the Flex serializer matching its type.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional; input
 * missing juros, for example, decodes with juros set to 0.0.
 */
@Serializable
data class PendingInvoice(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val idCliente: String = "",
    @Serializable(with = FlexStringSerializer::class) val servicos: String? = null,
    @Serializable(with = FlexStringSerializer::class) val dataVencimento: String = "",
    @Serializable(with = FlexDoubleSerializer::class) val valor: Double = 0.0,
    @Serializable(with = FlexIntSerializer::class) val diasAtraso: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class) val juros: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val totalDevido: Double = 0.0,
    @Serializable(with = FlexBoolSerializer::class) val tolerancia: Boolean = false,
    @Serializable(with = FlexStringSerializer::class) val observacao: String? = null
)
