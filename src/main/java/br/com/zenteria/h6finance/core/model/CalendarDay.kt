/*
 * Serializable pagar and receber amounts, parsed by FlexDoubleSerializer, plus transactions;
 * absent fields default to zero or an empty list.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CalendarDay(
    @Serializable(with = FlexDoubleSerializer::class) val pagar: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val receber: Double = 0.0,
    val itens: List<Transaction> = emptyList(),
)
