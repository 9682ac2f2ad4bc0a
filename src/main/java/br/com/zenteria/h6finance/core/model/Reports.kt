/*
 * Report bundle that serializes with kotlinx.serialization; every field has an empty default, so a
 * missing key decodes to its default.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Reports(
    val meses: List<ReportMonth> = emptyList(),
    val porCategoria: PorCategoria = PorCategoria(),
    val maioresGastos: List<Transaction> = emptyList(),
    val mediaMensal: MediaMensal = MediaMensal(),
    val comparativo: Comparativo = Comparativo(),
)
