/*
 * Models the dashboard payload read with kotlinx.serialization: totals, transactions grouped by
 * due status, flow points, top categories, budget alerts, goals, insights and optional client and
 * limit data.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON decodes to that default; only
 * proximos7Dias is read from a key unlike its property name.
 */
@Serializable
data class Dashboard(
    val totais: Totais = Totais(),
    val atrasadas: List<Transaction> = emptyList(),
    val venceHoje: List<Transaction> = emptyList(),
    @SerialName("proximos_7_dias") val proximos7Dias: List<Transaction> = emptyList(),
    val fluxo: List<FluxoPoint> = emptyList(),
    val topCategoriasSaida: List<CategoryAmount> = emptyList(),
    val orcamentosAlerta: List<Budget> = emptyList(),
    val metas: List<Goal> = emptyList(),
    val insights: List<Insight> = emptyList(),
    val clientes: ClientsKpi? = null,
    val limites: Limits? = null,
)
