/*
 * Holds one report month's figures as a serializable value, each property going through a custom
 * serializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Default values make every property optional when decoding, so input missing some keys still
 * yields a ReportMonth.
 */
@Serializable
data class ReportMonth(
    @Serializable(with = FlexStringSerializer::class)
    val mes: String = "",
    @Serializable(with = FlexDoubleSerializer::class)
    val entradas: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class)
    val saidas: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class)
    val resultado: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class)
    val saldoFinal: Double = 0.0
)
