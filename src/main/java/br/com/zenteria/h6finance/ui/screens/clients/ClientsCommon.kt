/*
 * Shared Compose pieces for editing a client's service. They map status codes to labels and theme
 * colors, render the service form and its due-date rule picker, and preview the next six due
 * dates. ServiceFormFields and DueRulePicker never change their input; each control builds a copy
 * and hands it to onChange, so the caller owns the state and must pass the new value back.
 * DatesPreview asks the clients repository for dates and falls back to localPreviewDates when the
 * result is not Ok or holds no dates.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.cicloMonths
import br.com.zenteria.h6finance.ui.components.DateField
import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.MoneyTextField
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth

import kotlinx.coroutines.delay

/**
 * Codes that are not listed pass through with only their first character uppercased, e.g.
 * "pausado" becomes "Pausado".
 */
fun statusLabel(status: String): String = when (status) {
    "em_dia" -> "Em dia"
    "atrasado" -> "Atrasado"
    "suspenso" -> "Suspenso"
    else -> status.replaceFirstChar { it.uppercase() }
}

@Composable
fun statusColor(status: String): Color {
    val c = H6Theme.colors
    // Any code other than atrasado or suspenso, including unknown ones, gets the success color.
    return when (status) {
        "atrasado" -> c.danger
        "suspenso" -> c.text2
        else -> c.success
    }
}

/** Computes the next 6 due dates locally — used when the server preview is unavailable. */
fun localPreviewDates(first: LocalDate, ciclo: String, rule: DueRule): List<LocalDate> {
    // A business day here is simply Monday to Friday; holidays are not considered.
    fun isBusiness(d: LocalDate) = d.dayOfWeek != DayOfWeek.SATURDAY && d.dayOfWeek != DayOfWeek.SUNDAY
    // Walks forward from day 1, counting weekdays until the n-th. For a month starting on
    // Saturday, the 5th is day 7 (Mon 3 through Fri 7). If the month has too few weekdays, it
    // falls back to the last business day.
    fun nthBusiness(ym: YearMonth, n: Int): LocalDate {
        var count = 0
        for (day in 1..ym.lengthOfMonth()) {
            val d = ym.atDay(day)
            if (isBusiness(d)) { count++; if (count == n) return d }
        }
        return lastBusiness(ym)
    }
    // Steps back from the month's last day over weekend days; a month ending on Sunday yields the
    // Friday two days earlier.
    fun lastBusiness(ym: YearMonth): LocalDate {
        var d = ym.atEndOfMonth()
        while (!isBusiness(d)) d = d.minusDays(1)
        return d
    }
    // step is the month count per cycle. The offsets are i*step for i in 0..5, so the list has six
    // dates and the first one is the first date itself.
    val step = cicloMonths(ciclo)
    // Without a fixo value, each date keeps the day of first. plusMonths clamps to the month's
    // end, so Jan 31 plus one month gives the last day of February.
    if (rule.fixo == null) return (0..5).map { first.plusMonths(it * step.toLong()) }
    // With a fixo value, only the year and month of first matter; the rule chooses the day.
    val start = YearMonth.from(first)
    return (0..5).map { i ->
        val ym = start.plusMonths(i * step.toLong())
        // dia_fixo clamps dia to the month's length (31 in April gives April 30). 5_util and
        // 10_util count weekdays, and any other mode, including unknown ones, gives the last
        // business day.
        when (rule.mode) {
            "dia_fixo" -> ym.atDay(rule.dia.coerceIn(1, ym.lengthOfMonth()))
            "5_util" -> nthBusiness(ym, 5)
            "10_util" -> nthBusiness(ym, 10)
            else -> lastBusiness(ym)
        }
    }
}

/**
 * Returns the last weekday of ym by walking back from the month's end past Saturday and Sunday.
 */
private fun lastBusiness(ym: YearMonth): LocalDate {
    var d = ym.atEndOfMonth()
    while (d.dayOfWeek == DayOfWeek.SATURDAY || d.dayOfWeek == DayOfWeek.SUNDAY) d = d.minusDays(1)
    return d
}

@Composable
fun ServiceFormFields(
    form: ServiceForm,
    onChange: (ServiceForm) -> Unit,
    showFirstDate: Boolean = true,
    showApplyPending: Boolean = false,
) {
    val c = H6Theme.colors
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        H6TextField(form.servicos, { onChange(form.copy(servicos = it)) }, "Serviço (ex.: Site, Hospedagem, Social media)")
        MoneyTextField(form.valorBase, { onChange(form.copy(valorBase = it)) }, "Valor por ciclo")
        Text("Ciclo", color = c.text2, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The keys are the stored ciclo values. A chip is selected when its key equals
            // form.ciclo, so an unrecognized ciclo shows no chip selected.
            listOf("mensal" to "Mensal", "trimestral" to "Trimestral", "semestral" to "Semestral", "anual" to "Anual")
                .forEach { (k, label) -> H6Chip(label, form.ciclo == k, { onChange(form.copy(ciclo = k)) }) }
        }
        // Hiding the date field does not remove the date from the preview, which still reads
        // form.primeiroVencimento.
        if (showFirstDate) {
            DateField("1º vencimento", form.primeiroVencimento, { onChange(form.copy(primeiroVencimento = it)) })
        }
        DueRulePicker(form.rule, { onChange(form.copy(rule = it)) })
        // The switch toggles only aplicarPendentes; its text says it applies the new value and due
        // dates to open invoices.
        if (showApplyPending) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Aplicar às faturas pendentes", color = c.text, style = MaterialTheme.typography.bodyMedium)
                    Text("Atualiza valor e vencimentos das faturas em aberto.", color = c.text2, style = MaterialTheme.typography.bodySmall)
                }
                Switch(checked = form.aplicarPendentes, onCheckedChange = { onChange(form.copy(aplicarPendentes = it)) })
            }
        }
        // The preview gets the whole form but refetches only when the first date, cycle or rule
        // changes.
        DatesPreview(form)
    }
}

@Composable
fun DueRulePicker(rule: DueRule, onChange: (DueRule) -> Unit) {
    val c = H6Theme.colors
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Regra de vencimento", color = c.text2, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(
                "mesmo_dia" to "Mesmo dia",
                "dia_fixo" to "Dia fixo",
                "5_util" to "5º dia útil",
                "10_util" to "10º dia útil",
                "ultimo_util" to "Último dia útil",
            ).forEach { (k, label) -> H6Chip(label, rule.mode == k, { onChange(rule.copy(mode = k)) }) }
        }
        // The day stepper appears only for dia_fixo, the one mode that reads dia.
        if (rule.mode == "dia_fixo") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Dia do mês", modifier = Modifier.weight(1f), color = c.text, style = MaterialTheme.typography.bodyMedium)
                // The stepper keeps dia within 1..31. Fitting it to shorter months happens later,
                // as localPreviewDates does with coerceIn.
                IconButton(onClick = { onChange(rule.copy(dia = (rule.dia - 1).coerceAtLeast(1))) }) {
                    Icon(Icons.Rounded.Remove, "Dia anterior", tint = c.text)
                }
                Text(rule.dia.toString(), modifier = Modifier.width(44.dp), color = c.text,
                    style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
                IconButton(onClick = { onChange(rule.copy(dia = (rule.dia + 1).coerceAtMost(31))) }) {
                    Icon(Icons.Rounded.Add, "Próximo dia", tint = c.text)
                }
            }
        }
    }
}

/** Live preview of the next 6 due dates — server call with a local fallback (debounced). */
@Composable
fun DatesPreview(form: ServiceForm) {
    val container = LocalAppContainer.current
    val c = H6Theme.colors
    var dates by remember { mutableStateOf<List<String>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    // A change to any key cancels the running effect, including its delay. Rapid edits therefore
    // reach the repository only once, after 300 ms without changes.
    LaunchedEffect(form.primeiroVencimento, form.ciclo, form.rule) {
        delay(300)
        // loading turns on only after the debounce, so the spinner does not flicker while the user
        // is typing.
        loading = true
        val r = container.clientsRepo.previewDates(
            Dates.iso(form.primeiroVencimento), form.ciclo, form.rule.fixo, form.rule.diaOrNull, form.rule.regra,
        )
        // Server strings are used only for an Ok result with a non-empty list. Otherwise the local
        // dates are formatted with Dates.iso, so both paths fill the same list of strings.
        dates = when {
            r is br.com.zenteria.h6finance.core.net.ApiResult.Ok && r.data.datas.isNotEmpty() -> r.data.datas
            else -> localPreviewDates(form.primeiroVencimento, form.ciclo, form.rule).map { Dates.iso(it) }
        }
        loading = false
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(H6Radius.chip)
            .background(c.surface2)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.Event, null, Modifier.size(16.dp), tint = c.primary)
            Spacer(Modifier.width(6.dp))
            Text("Próximos 6 vencimentos · ${form.rule.label()}", modifier = Modifier.weight(1f),
                color = c.text, style = MaterialTheme.typography.labelLarge)
            // While loading, the previous dates stay visible next to the small spinner.
            if (loading) CircularProgressIndicator(Modifier.size(14.dp), color = c.primary, strokeWidth = 2.dp)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            dates.forEach { s ->
                val d = Dates.parse(s)
                // An unparsable string is shown as is. A parsed date adds the year modulo 100, so
                // 2025 shows as 25.
                val label = if (d != null) "${Dates.weekdayDay(d)}/${d.year % 100}" else s
                Text(
                    label,
                    modifier = Modifier
                        .clip(H6Radius.chip)
                        .background(c.surface)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = c.text,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
