/*
 * Holds one client finance snapshot decoded with kotlinx.serialization: three item lists, KPIs,
 * two six-month series and per-method amounts, each defaulting to empty when its key is missing.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the two six-month series take snake_case keys through SerialName; the other fields use
 * their Kotlin property names as keys.
 */
@Serializable
data class ClientsFinance(
    val concretizados: List<FinanceItem> = emptyList(),
    val atrasados: List<FinanceItem> = emptyList(),
    val avencer: List<FinanceItem> = emptyList(),
    val kpis: FinanceKpis = FinanceKpis(),
    @SerialName("serie_6m") val serie6m: List<SeriePoint> = emptyList(),
    @SerialName("novos_clientes_6m") val novosClientes6m: List<NovosPoint> = emptyList(),
    val porMetodo: List<MetodoAmount> = emptyList(),
)
