/*
 * Serializable list of budgets with totalLimite and totalGasto parsed by FlexDoubleSerializer;
 * absent fields default to zero or an empty list.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BudgetsResponse(
    val items: List<Budget> = emptyList(),
    @Serializable(with = FlexDoubleSerializer::class) val totalLimite: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val totalGasto: Double = 0.0,
)
