/*
 * Holds nine money totals as an immutable kotlinx.serialization data class, each field read and
 * written through FlexDoubleSerializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to 0.0, so a key missing from the serialized input decodes as zero instead
 * of failing, and Totais() with no arguments is all zeros.
 */
@Serializable
data class Totais(
    @Serializable(with = FlexDoubleSerializer::class) val entradasRealizadas: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val entradasPrevistas: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val saidasRealizadas: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val saidasPrevistas: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val saldoAtual: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val resultadoMes: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val saldoFimMesPrevisto: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val dizimo: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val primicias: Double = 0.0,
)
