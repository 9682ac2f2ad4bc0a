/*
 * Renders a reports screen with a chip row that picks a 3, 6 or 12 month window, above a scrolling
 * list of monthly bars, a category section, a month-over-month spending comparison, the largest
 * expenses and a monthly totals table. ReportsScreen reads the load state and the selected window
 * from ReportsViewModel. Chips either call setMonths or, when locked, navigate to the paywall
 * route. LoadableContent covers loading, retry through vm.load and the empty case, and hands the
 * loaded Reports to the list builder. ComparativoCard reads spending figures from JSON elements
 * that may be bare numbers or objects.
 */
package br.com.zenteria.h6finance.ui.screens.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.Reports
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.percentText
import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.GroupedBarsChart
import br.com.zenteria.h6finance.ui.components.TransactionRow
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.OfflineBanner
import br.com.zenteria.h6finance.ui.components.ProBadge
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlin.math.abs

/**
 * Relatórios. Janela de meses controlada por chips: 3 meses livre; 6 e 12 exigem Pro
 * (sem o entitlement, o toque abre o paywall).
 */
@Composable
fun ReportsScreen(nav: NavController, boot: Bootstrap) {
    val container = LocalAppContainer.current
    // The initializer lambda runs only when no ReportsViewModel is stored for this owner yet, so
    // the container is captured once and the same instance survives recomposition.
    val vm: ReportsViewModel = viewModel { ReportsViewModel(container) }
    // Both flows are collected only while the lifecycle is at least STARTED, and each new emission
    // recomposes the screen.
    val state by vm.state.collectAsStateWithLifecycle()
    val months by vm.months.collectAsStateWithLifecycle()
    val c = H6Theme.colors
    val fin = boot.entitlements
    // Either flag unlocks the 6 and 12 month windows.
    val advanced = fin.capabilities.reportsAdvanced || fin.pro // >3 meses = Pro

    // These are held at screen level and passed down, so the category type and the tapped slice
    // outlive the lazy item that shows them. They use remember rather than rememberSaveable, so
    // they reset on configuration change.
    val catTipo = remember { mutableIntStateOf(0) } // 0 = saída, 1 = entrada
    val selectedSlice = remember { mutableStateOf<Int?>(null) } // seleção por toque na pizza

    Column(Modifier.fillMaxSize()) {
        H6TopBar(title = "Relatórios", onBack = { nav.popBackStack() })

        // Seletor de janela (3 free/ Pro para 6, 12)
        Row(
            Modifier.padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // For a free user, tapping 12 opens the paywall and leaves the window unchanged, while
            // tapping 3 calls setMonths(3). A chip is highlighted only when the months flow equals
            // its own n.
            listOf(3, 6, 12).forEach { n ->
                val locked = n > 3 && !advanced
                H6Chip(
                    label = "$n meses",
                    selected = months == n,
                    onClick = {
                        if (locked) nav.navigate(Routes.paywall("relatorios")) else vm.setMonths(n)
                    },
                )
                // A single badge is drawn, right after the 6 month chip, and it stands for both
                // locked windows.
                if (locked && n == 6) ProBadge()
            }
        }

        OfflineBanner(visible = state.offline)

        // weight(1f) gives the list all the height left under the top bar, the chips and the
        // banner. The two lambdas before the modifier are the retry action and the empty-state
        // content.
        LoadableContent(state, { vm.load() }, { EmptyRelatorios() }, Modifier.weight(1f)) { r ->
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 60.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // An empty month list only swaps out the bar chart and the totals table. The
                // category section, the comparison and the largest expenses are still added below
                // it.
                if (r.meses.isEmpty()) {
                    item { EmptyRelatorios() }
                }
                if (r.meses.isNotEmpty()) {
                    // Barras por mês
                    item {
                        GlassCard(Modifier.fillMaxWidth()) {
                            Text("Por mês", color = c.text, style = MaterialTheme.typography.titleMedium)
                            // Labels, income and expense values are three parallel lists in the
                            // order of meses, with income in the receber colour and expenses in
                            // the pagar colour.
                            GroupedBarsChart(
                                r.meses.map { Dates.monthLabel(it.mes) }, r.meses.map { it.entradas }, r.meses.map { it.saidas },
                                c.receber, c.pagar, "Entradas", "Saídas",
                            )
                        }
                    }
                }
                // Categorias: rosca por categoria de saída ou de entrada
                item { ReportsCategorySection(r, catTipo, c, selectedSlice) }
                // This item may render nothing, because ComparativoCard returns early when it has
                // no data.
                item { ComparativoCard(r) }
                // Maiores gastos
                if (r.maioresGastos.isNotEmpty()) {
                    item {
                        ReportsTopSpendingTitle(c)
                    }
                    // Each expense is its own lazy item, so rows compose only when scrolled into
                    // view. No keys are given, so item identity follows position.
                    r.maioresGastos.forEach { g ->
                        item { TransactionRow(g, showDate = true) }
                    }
                }
                // Totais por mês
                if (r.meses.isNotEmpty()) {
                    item {
                        GlassCard(Modifier.fillMaxWidth()) {
                            Text("Totais por mês", color = c.text, style = MaterialTheme.typography.titleMedium)
                            Row(modifier = Modifier.padding(top = 8.dp)) {
                                // The header and the data rows share equal weights, so the three
                                // columns line up.
                                Text("Mês", color = c.text2, style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                                Text("Receitas", color = c.text2, style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                                Text("Despesas", color = c.text2, style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                            }
                            r.meses.forEach { m ->
                                Row(Modifier.padding(vertical = 6.dp)) {
                                    Text(Dates.monthLabel(m.mes), color = c.text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                                    Text(
                                        Money.format(m.entradas), color = c.text,
                                        style = MoneyText.row, modifier = Modifier.weight(1f),
                                    )
                                    Text(
                                        Money.format(m.saidas), color = c.text,
                                        style = MoneyText.row, modifier = Modifier.weight(1f),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ComparativoCard(r: Reports) {
    /**
     * Extrai um número (double) de um JsonElement:
     *
     *  - JsonPrimitive → doubleOrNull
     *  - JsonObject → valor da chave [key] (ex.: "saidas")
     *  - demais tipos → null
     */
    fun num(e: JsonElement?, key: String): Double? {
        // For example, the primitive 120.5 gives 120.5 and {"saidas": 80} gives 80.0. A
        // non-numeric string or JsonNull, which is also a JsonPrimitive, gives null, as does an
        // array or a missing key.
        return when (e) {
            is JsonPrimitive -> e.doubleOrNull
            is JsonObject -> (e[key] as? JsonPrimitive)?.doubleOrNull
            else -> null
        }
    }

    val c = H6Theme.colors
    val cmp = r.comparativo
    val atual = num(cmp.mesAtual, "saidas")
    val anterior = num(cmp.mesAnterior, "saidas")
    val variacao = cmp.variacaoPercent
    // The card is skipped only when both the current value and the variation are missing. A
    // previous-month value on its own does not show it.
    if (atual == null && variacao == null) return
    GlassCard(Modifier.fillMaxWidth()) {
        Text("Comparativo com o mês anterior", color = c.text, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text("Este mês", color = c.text2, style = MaterialTheme.typography.labelMedium)
                Text(
                    atual?.let { Money.format(it) } ?: "—", color = c.text, style = MoneyText.row,
                )
            }
            Column(Modifier.weight(1f)) {
                Text("Mês anterior", color = c.text2, style = MaterialTheme.typography.labelMedium)
                Text(
                    anterior?.let { Money.format(it) } ?: "—", color = c.text, style = MoneyText.row,
                )
            }
            // Only a strictly positive change counts as rising spending and gets the danger colour
            // with an up arrow. Zero and negative values take the success colour and a down arrow,
            // so -12.5 shows as "▼" followed by percentText(12.5).
            variacao?.let { v ->
                val up = v > 0.0
                val color = if (up) c.danger else c.success
                val arrow = if (up) "▲" else "▼"
                Text(
                    text = "$arrow ${percentText(abs(v))}",
                    color = color,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
        // The footnote applies to both columns, because both are read from the "saidas" key.
        Text(
            "Valores de saídas (gastos).",
            color = c.text2, style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun EmptyRelatorios() {
    // The same empty state serves as LoadableContent's empty slot and as the list item shown when
    // there are no months.
    EmptyState("Sem dados", "Nenhum lançamento no período.", Icons.Rounded.BarChart)
}
