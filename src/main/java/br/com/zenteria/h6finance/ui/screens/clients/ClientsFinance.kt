/*
 * Shows one month of client finances from a Loadable<ClientsFinance>. The month switcher is always
 * shown, followed by a skeleton, an error with retry, or the loaded content. Loaded content has
 * KPI tiles, a three-option pill control that picks which invoice list is drawn as FinanceRow
 * cards, and optional six-month and per-method charts. The selected tab index lives in
 * ClientsFinanceSection and is passed to each FinanceRow, which uses the same 0/1/other mapping to
 * pick its subtitle and value colour. Tapping a row that has a code calls onOpenClient with that
 * code.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.EventAvailable
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.TrendingUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.ClientsFinance
import br.com.zenteria.h6finance.core.model.FinanceItem
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.metodoLabel
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GroupedBarsChart
import br.com.zenteria.h6finance.ui.components.InitialsAvatar
import br.com.zenteria.h6finance.ui.components.KpiTile
import br.com.zenteria.h6finance.ui.components.LabeledBar
import br.com.zenteria.h6finance.ui.components.MonthSwitcher
import br.com.zenteria.h6finance.ui.components.PillSegmented
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.ErrorState
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText

import java.time.YearMonth

/** Visão Clientes (Finance) no mês escolhido: KPIs + Concretizados/Atrasados/A vencer
 * + série 6m + método. Tap na linha da fatura → detalhe do cliente. */
@Composable
fun ClientsFinanceSection(
    state: Loadable<ClientsFinance>,
    month: YearMonth,
    onMonth: (YearMonth) -> Unit,
    hidden: Boolean,
    onRetry: () -> Unit,
    onOpenClient: (String) -> Unit,
    startTab: Int = 0,
) {
    // The theme colour set supplies the tile accents, the pill colours and the row value colours.
    val c = H6Theme.colors
    // The tab index picks the list, the row subtitle and the value colour: 0 = concretizados, 1 =
    // atrasados, anything else = avencer. It starts at startTab and is keyed only on it, so the
    // selected tab stays when the month changes.
    var tab by remember(startTab) { mutableIntStateOf(startTab) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The switcher sits outside the state branch, so the month can be changed while loading or
        // after an error.
        MonthSwitcher(month = month, onChange = onMonth)

        // The skeleton is checked first, so it wins over the error when both flags are true.
        when {
            state.showSkeleton -> SkeletonList(5)
            // A null error gives an empty message instead of failing.
            state.showError -> ErrorState(state.error?.message.orEmpty(), onRetry)
            else -> {
                // When there is neither a skeleton nor an error and data is null, this leaves the
                // Column lambda, so only the switcher is drawn.
                val data = state.data ?: return@Column
                val k = data.kpis

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Only the two money tiles are masked by hidden; the count tiles in the next
                    // row always show real numbers.
                    KpiTile("MRR", if (hidden) Money.masked() else Money.format(k.mrr), c.primary, Modifier.weight(1f), Icons.Rounded.TrendingUp)
                    KpiTile("Ticket médio", if (hidden) Money.masked() else Money.format(k.ticketMedio), c.cyan, Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // With qtdPagasMes 7 and qtdTotalMes 10 this reads "7 de 10". The
                    // active-clients tile always adds a plus sign, so 42 active and 0 new reads
                    // "42 (+0)".
                    KpiTile("Pagas no mês", "${k.qtdPagasMes} de ${k.qtdTotalMes}", c.success, Modifier.weight(1f), Icons.Rounded.CheckCircle)
                    KpiTile("Clientes ativos", "${k.clientesAtivos} (+${k.novosMes})", c.receber, Modifier.weight(1f), Icons.Rounded.Groups)
                }

                // The option order and the colour order must match the index mapping used to
                // choose lista and inside FinanceRow. Each label shows the size of its list.
                PillSegmented(
                    options = listOf("Recebidos (${data.concretizados.size})", "Atrasados (${data.atrasados.size})", "A vencer (${data.avencer.size})"),
                    selected = tab,
                    onSelect = { tab = it },
                    colors = listOf(c.success, c.danger, c.receber),
                )

                // Any tab value other than 0 or 1 selects avencer.
                val lista = when (tab) { 0 -> data.concretizados; 1 -> data.atrasados; else -> data.avencer }
                if (lista.isEmpty()) {
                    EmptyState("Nada por aqui", "Nenhuma fatura nesta lista para o mês escolhido.", icon = Icons.Rounded.EventAvailable)
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Every item in the chosen list gets its own card, and each tap forwards
                        // the client code to onOpenClient.
                        lista.forEach { f -> FinanceRow(f, tab, hidden) { cod -> onOpenClient(cod) } }
                    }
                }

                // The labels and both bar series are mapped from the same serie6m list, so their
                // indexes line up month by month.
                if (data.serie6m.isNotEmpty()) {
                    GlassCard(Modifier.fillMaxWidth()) {
                        Text("Últimos 6 meses", color = c.text, style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        GroupedBarsChart(
                            labels = data.serie6m.map { p -> Dates.monthLabel(p.mes) },
                            a = data.serie6m.map { it.recebido },
                            b = data.serie6m.map { it.previsto },
                            colorA = c.success,
                            colorB = c.receber.copy(alpha = 0.55f),
                            legendA = "Recebido",
                            legendB = "Previsto",
                        )
                    }
                }
                if (data.porMetodo.isNotEmpty()) {
                    GlassCard(Modifier.fillMaxWidth()) {
                        Text("Recebido por método", color = c.text, style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        // maxOf throws on an empty list, and the isNotEmpty check above prevents
                        // that. The same max is passed to every LabeledBar as the shared maximum.
                        val max = data.porMetodo.maxOf { it.valor }
                        data.porMetodo.forEach { mx ->
                            LabeledBar(metodoLabel(mx.metodo), mx.valor, max, c.primary, valueText = if (hidden) "•••" else null)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one invoice as a card with avatar, name, a services-plus-subtitle line and the amount, all
 * styled for the active tab.
 */
@Composable
private fun FinanceRow(f: FinanceItem, tab: Int, hidden: Boolean, onOpen: (String) -> Unit) {
    val c = H6Theme.colors
    val codigo = f.displayCodigo
    // With no displayCodigo, onClick stays null. Otherwise it is a lambda that forwards that code.
    val onClick = codigo?.let { cod -> { onOpen(cod) } }
    // O subtítulo mostra a info correspondente à aba.
    val subtitulo = when (tab) {
        0 -> "Pago em ${Dates.br(f.dataPagamento)} · ${metodoLabel(f.metodoPagamento)}"
        // The day count is added only when diasAtraso is positive. For 5 the text gains " · 5
        // dia(s)"; for 0 or less nothing is added.
        1 -> "Venceu ${Dates.br(f.dataVencimento)}" + if (f.diasAtraso > 0) " · ${f.diasAtraso} dia(s)" else ""
        else -> "Vence ${Dates.br(f.dataVencimento)}"
    }
    GlassCard(Modifier.fillMaxWidth(), onClick = onClick, contentPadding = PaddingValues(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank name gives the avatar "?" as input, while the name line below still shows
            // the blank name.
            InitialsAvatar(f.displayName.ifBlank { "?" }, size = 36.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(f.displayName, color = c.text, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // listOfNotNull drops servicos when it is null, leaving only the subtitle.
                // Otherwise the line reads servicos, " · ", then the subtitle.
                Text(listOfNotNull(f.servicos, subtitulo).joinToString(" · "), color = c.text2, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The value colour follows the same tab mapping as the pill colours: success for
            // received, danger for overdue, receber for upcoming.
            Text(
                if (hidden) "•••" else Money.format(f.displayValor),
                color = when (tab) { 0 -> c.success; 1 -> c.danger; else -> c.receber },
                style = MoneyText.row,
            )
        }
    }
}
