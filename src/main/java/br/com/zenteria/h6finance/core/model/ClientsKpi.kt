/*
 * Holds five numeric client metrics for kotlinx.serialization, each read through a custom Flex
 * serializer so its decoding is not left to the default numeric handling.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to zero, so a payload missing any key still decodes rather than failing.
 */
@Serializable
data class ClientsKpi(
    @Serializable(with = FlexDoubleSerializer::class) val recebidoMes: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val aReceberMes: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val atrasadoTotal: Double = 0.0,
    @Serializable(with = FlexIntSerializer::class) val qtdAtrasados: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class) val adimplencia: Double = 0.0,
)
