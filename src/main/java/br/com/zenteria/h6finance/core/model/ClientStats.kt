/*
 * Holds a client's payment summary figures as a serializable value type with a default for every
 * field.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional and uses zero
 * or null when the input omits it.
 */
@Serializable
data class ClientStats(
    @Serializable(with = FlexDoubleSerializer::class)
    val totalPago: Double = 0.0,
    @Serializable(with = FlexIntSerializer::class)
    val qtdPagas: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class)
    val atrasoMedioDias: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class)
    val pontualidadePercent: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class)
    val clienteDesde: String? = null
)
