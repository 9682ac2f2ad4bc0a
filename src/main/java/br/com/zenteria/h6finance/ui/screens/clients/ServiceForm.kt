/*
 * Holds the editable fields of a client's service, checks them with validate and turns them into a
 * JSON object with toJson, while from fills the form from an existing Service.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import br.com.zenteria.h6finance.core.model.Service
import br.com.zenteria.h6finance.core.util.Dates
import java.time.LocalDate
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Form state for a client's service. */
data class ServiceForm(
    val servicos: String = "",
    val ciclo: String = "mensal",
    val valorBase: Double = 0.0,
    val primeiroVencimento: LocalDate = Dates.today().plusDays(5),
    val rule: DueRule = DueRule(),
    val aplicarPendentes: Boolean = true,
) {
    /**
     * Returns the first failing check's message, or null when valid; a blank service is reported
     * before a value of zero or below.
     */
    fun validate(): String? = when {
        servicos.isBlank() -> "Informe o serviço."
        valorBase <= 0 -> "Informe o valor do serviço."
        else -> null
    }

    fun toJson(includeFirstDate: Boolean = true, includeApply: Boolean = false): JsonObject = buildJsonObject {
        put("servicos", servicos.trim())
        put("ciclo", ciclo)
        put("valor_base", valorBase)
        if (includeFirstDate) put("data_primeiro_vencimento", Dates.iso(primeiroVencimento))
        // vencimento_fixo is always present, as JSON null when rule.fixo is null, whereas
        // vencimento_dia and vencimento_regra are left out entirely when null.
        put("vencimento_fixo", rule.fixo?.let { JsonPrimitive(it) } ?: JsonNull)
        rule.diaOrNull?.let { put("vencimento_dia", it) }
        rule.regra?.let { put("vencimento_regra", it) }
        if (includeApply) put("aplicar_pendentes", aplicarPendentes)
    }

    companion object {
        /**
         * Uses today when proximoVencimento does not parse, and aplicarPendentes keeps its default
         * of true.
         */
        fun from(s: Service) = ServiceForm(
            servicos = s.servicos,
            ciclo = s.ciclo,
            valorBase = s.valorBase,
            primeiroVencimento = Dates.parse(s.proximoVencimento) ?: Dates.today(),
            rule = DueRule.from(s),
        )
    }
}
