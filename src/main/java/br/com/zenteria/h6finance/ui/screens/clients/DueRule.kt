/*
 * Converts a service's due-date fields into a mode and day, and turns that pair back into the
 * fixo, regra and day values plus a display label.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import br.com.zenteria.h6finance.core.model.Service

/** A regra de vencimento de um serviço. */
data class DueRule(val mode: String = "mesmo_dia", val dia: Int = 10) {
    /**
     * "mesmo_dia" yields null, "dia_fixo" yields 1, and every other mode yields 0.
     */
    val fixo: Int? get() = when (mode) { "mesmo_dia" -> null; "dia_fixo" -> 1; else -> 0 }
    val regra: String? get() = when (mode) { "ultimo_util" -> "ultimo_util"; "5_util" -> "5_util"; "10_util" -> "10_util"; else -> null }
    /**
     * The day only matters in fixed mode: DueRule("5_util", 20) gives null.
     */
    val diaOrNull: Int? get() = if (mode == "dia_fixo") dia else null
    fun label(): String = when (mode) {
        "dia_fixo" -> "Todo dia $dia"
        "ultimo_util" -> "Último dia útil"
        "5_util" -> "5º dia útil"
        "10_util" -> "10º dia útil"
        else -> "Mesmo dia do 1º vencimento"
    }

    companion object {
        fun from(s: Service): DueRule = when {
            s.vencimentoFixo == true -> DueRule("dia_fixo", s.vencimentoDia ?: 10)
            // A non-fixed service without a rule becomes "ultimo_util"; a null vencimentoFixo
            // falls through to "mesmo_dia" with day 10.
            s.vencimentoFixo == false -> DueRule(s.vencimentoRegra ?: "ultimo_util", s.vencimentoDia ?: 10)
            else -> DueRule()
        }
    }
}
