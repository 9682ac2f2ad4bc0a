/*
 * Builds the home dashboard for the selected month and routes taps from it to other screens.
 * HomeScreen owns the view model, the month switcher, pull-to-refresh and the confirmation sheet,
 * and passes them to HomeScreenItemContent inside a single lazy item. HomeScreenLoadedContent
 * draws a loaded Dashboard. Rows there share the confirming state with HomeScreen, whose sheet
 * reacts when it is set. Taps on the pills and section headers store a TxFilterRequest in the
 * navigation state before switching to the transactions tab, and FlowChart scales two daily
 * balance lines into a fixed-height canvas.
 */
package br.com.zenteria.h6finance.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.Dashboard
import br.com.zenteria.h6finance.core.model.FluxoPoint
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.components.AnimatedAmount
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.LegendDot
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.MonthSwitcher
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.components.SwipeTransactionRow
import br.com.zenteria.h6finance.ui.guide.GuideAutoStart
import br.com.zenteria.h6finance.ui.guide.GuideSteps
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.navigation.AppNavState
import br.com.zenteria.h6finance.ui.navigation.LocalNavState
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.navigation.TxFilterRequest
import br.com.zenteria.h6finance.ui.navigation.navigateTab
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.screens.transactions.ConfirmTransaction
import br.com.zenteria.h6finance.ui.screens.transactions.ConfirmTransactionSheet
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Início: dashboard do mês (saldo, receitas/despesas, fluxo e próximos vencimentos). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: NavHostController, boot: Bootstrap?, prefs: AppPrefs) {
    val container = LocalAppContainer.current
    // viewModel keeps one HomeViewModel per owner, so the initializer lambda runs only the first
    // time and the loaded month and data survive recomposition.
    val vm: HomeViewModel = viewModel { HomeViewModel(container) }
    // state is kept as a State object rather than a delegated value, so it can be passed on whole
    // to HomeScreenItemContent; reads here go through state.value.
    val state = vm.state.collectAsStateWithLifecycle()
    val month by vm.month.collectAsStateWithLifecycle()
    val navState = LocalNavState.current
    val toast = LocalToast.current
    val guide = LocalGuide.current
    val scope = rememberCoroutineScope()
    // Item em confirmação (deslizar para a direita); a folha de confirmação abaixo o consome.
    val confirming = remember { mutableStateOf<Transaction?>(null) }

    // GuideAutoStart receives the home tour steps, the tours already done, and whether dashboard
    // data is present yet.
    GuideAutoStart(GuideSteps.HOME, prefs.guideDone, state.value.data != null)

    Column(Modifier.fillMaxSize()) {
        // The user's first name is appended to the greeting only when boot, its user and a
        // non-blank first name are all present. Otherwise Dates.greeting() is shown alone.
        H6TopBar(
            title = boot?.user?.firstName?.takeIf { it.isNotBlank() }?.let { "${Dates.greeting()}, $it" } ?: Dates.greeting(),
            onInfo = { guide?.start(GuideSteps.HOME) },
        )
        // Month changes go straight to vm.setMonth, and guideTarget tags the switcher with the key
        // "home.month".
        MonthSwitcher(month, vm::setMonth, Modifier.padding(horizontal = 12.dp).guideTarget("home.month"))
        // The refresh indicator follows state.value.refreshing, and a pull calls vm.load with
        // refresh = true.
        PullToRefreshBox(
            isRefreshing = state.value.refreshing,
            onRefresh = { vm.load(refresh = true) },
            modifier = Modifier.weight(1f),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(20.dp, 8.dp, 20.dp, 140.dp),
            ) {
                // The whole dashboard is a single lazy item, and a null boot is replaced with an
                // empty Bootstrap(). The 140dp bottom content padding leaves space below the last
                // entry.
                item {
                    HomeScreenItemContent(
                        vm, state, boot ?: Bootstrap(), prefs.hideValues, prefs, scope, container, navState, nav, confirming,
                    )
                }
            }
        }
    }

    // Dismissing the sheet clears confirming here. On confirm, a coroutine hands the transaction,
    // the chosen date and amount, the toast, the scope and the confirming state itself to
    // confirmTransaction.
    confirming.value?.let { t ->
        ConfirmTransactionSheet(
            t = t,
            onDismiss = { confirming.value = null },
            onConfirm = { data, valor -> scope.launch { confirmTransaction(vm, t, data, valor, toast, scope, confirming) } },
        )
    }
}

/** Dashboard carregado: saldo, receitas/despesas, fluxo e próximos vencimentos. */
@Composable
internal fun HomeScreenLoadedContent(
    boot: Bootstrap,
    dash: Dashboard,
    hidden: Boolean,
    prefs: AppPrefs,
    scope: CoroutineScope,
    container: AppContainer,
    navState: AppNavState,
    nav: NavController,
    confirming: MutableState<Transaction?>,
) {
    val c = H6Theme.colors
    // t is a shortcut for the month totals that feed the balance card and both pills.
    val t = dash.totais
    // Leva à aba de lançamentos já filtrada (consumido por TransactionsScreen).
    fun openList(tipo: String?, filtro: String) {
        // The filter request is stored in the shared navigation state first, and only then is the
        // tab opened. For example, tapping Despesas stores tipo "saida" with filtro "todas".
        navState.txFilter = TxFilterRequest(tipo, filtro)
        nav.navigateTab(Routes.TRANSACTIONS)
    }

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        GlassCard(Modifier.fillMaxWidth().guideTarget("home.hero")) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Saldo atual", color = c.text2, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
                // The eye button writes the opposite of prefs.hideValues through
                // container.settings inside a coroutine. The icon and every amount here follow the
                // hidden parameter instead, so they change when the caller passes the new value.
                IconButton(onClick = { scope.launch { container.settings.setHideValues(!prefs.hideValues) } }) {
                    Icon(
                        if (hidden) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                        contentDescription = if (hidden) "Mostrar valores" else "Ocultar valores",
                        tint = c.text2,
                    )
                }
            }
            // A negative balance is drawn in the danger color, and with hidden set AnimatedAmount
            // receives hidden = true instead of a masked string.
            AnimatedAmount(t.saldoAtual, MoneyText.hero, if (t.saldoAtual < 0) c.danger else c.text, hidden = hidden)
            // Every amount on this card and in the pills uses Money.masked() while hidden and
            // Money.format otherwise.
            Text(
                "Previsto no fim do mês: " + if (hidden) Money.masked() else Money.format(t.saldoFimMesPrevisto),
                color = c.text2, style = MaterialTheme.typography.bodyMedium,
            )
            // Ligado em Mais › Dízimo ("No Início, junto ao resumo do mês").
            if (boot.user.dizimoEnabled) {
                // The tithe and firstfruits totals share one line, and each is masked separately.
                Text(
                    "Dízimo: ${if (hidden) Money.masked() else Money.format(t.dizimo)} · " +
                        "Primícias: ${if (hidden) Money.masked() else Money.format(t.primicias)}",
                    color = c.text2, style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        Row(Modifier.guideTarget("home.pills"), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each pill opens the list for its own tipo ("entrada" or "saida") with the "todas"
            // situation.
            TotalPill("Receitas", t.entradasRealizadas, t.entradasPrevistas, c.receber, hidden, Modifier.weight(1f)) {
                openList("entrada", "todas")
            }
            TotalPill("Despesas", t.saidasRealizadas, t.saidasPrevistas, c.pagar, hidden, Modifier.weight(1f)) {
                openList("saida", "todas")
            }
        }

        GlassCard(Modifier.fillMaxWidth().guideTarget("home.flow")) {
            Text("Fluxo do mês", color = c.text, style = MaterialTheme.typography.titleMedium)
            FlowChart(dash.fluxo, hidden)
        }

        Column(Modifier.guideTarget("home.upcoming"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionHeader("Próximos vencimentos")
            // Each group pairs a label, its transactions and the situation filter for "Ver na
            // lista". The seven-day group has a null filter, so its header gets neither an action
            // label nor an action. Empty groups are dropped: with 2 overdue, none due today and 3
            // upcoming, only two headers appear.
            val groups = listOf(
                Triple("Atrasadas", dash.atrasadas, "atrasadas"),
                Triple("Vence hoje", dash.venceHoje, "hoje"),
                Triple("Próximos 7 dias", dash.proximos7Dias, null),
            ).filter { it.second.isNotEmpty() }
            // This message shows only when all three lists are empty.
            if (groups.isEmpty()) {
                Text("Nada vencendo nos próximos dias.", color = c.text2, style = MaterialTheme.typography.bodyMedium)
            }
            groups.forEach { (label, items, filtro) ->
                SectionHeader(
                    label,
                    actionLabel = filtro?.let { "Ver na lista" },
                    onAction = filtro?.let { f -> { openList(null, f) } },
                )
                // Every row ties its swipe to the confirming state shared with HomeScreen, and
                // showDate is set because one list mixes several due dates.
                items.forEach { tx ->
                    SwipeTransactionRow(
                        tx,
                        hidden = hidden,
                        onConfirm = ConfirmTransaction(tx, confirming),
                        onActions = null,
                        onClick = {
                            val code = tx.clienteCodigo
                            when {
                                // An editable transaction opens in the editor. A read-only one
                                // goes to its client's page when clienteCodigo is set, and to the
                                // clients tab otherwise.
                                !tx.readonly -> navState.openEditor(transaction = tx)
                                code != null -> nav.navigate(Routes.client(code))
                                else -> nav.navigateTab(Routes.CLIENTS)
                            }
                        },
                        showDate = true,
                    )
                }
            }
        }
    }
}

/** Realizado do mês de um tipo, com o previsto abaixo; o toque abre a lista filtrada. */
@Composable
private fun TotalPill(
    label: String,
    realizado: Double,
    previsto: Double,
    color: Color,
    hidden: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val c = H6Theme.colors
    // maxLines = 1 keeps each amount on a single line inside the half-width pill.
    GlassCard(modifier, onClick = onClick, contentPadding = PaddingValues(14.dp)) {
        Text(label, color = c.text2, style = MaterialTheme.typography.labelLarge)
        Text(if (hidden) Money.masked() else Money.format(realizado), color = color, style = MoneyText.row, maxLines = 1)
        Text(
            "Previsto: " + if (hidden) Money.masked() else Money.format(previsto),
            color = c.text2, style = MoneyText.small, maxLines = 1,
        )
    }
}

/** Saldo dia a dia: linha cheia = realizado, tracejada = previsto; o toque mostra o dia. */
@Composable
private fun FlowChart(points: List<FluxoPoint>, hidden: Boolean) {
    val c = H6Theme.colors
    // remember(points) resets the selection whenever a new list of points arrives, for example
    // after switching month.
    var selected by remember(points) { mutableStateOf<FluxoPoint?>(null) }
    // min() and max() below throw on an empty list, so an empty chart returns here before reaching
    // them.
    if (points.isEmpty()) return
    val values = points.flatMap { listOf(it.realizado, it.previsto) }
    // The vertical scale always includes zero: min is the lowest value or 0, and span runs from
    // there to the highest value or 0. For values from -200 to 800, min is -200 and span is 1000.
    // If every value is 0, span falls back to 1.0 to avoid a division by zero.
    val min = minOf(values.min(), 0.0)
    val span = (maxOf(values.max(), 0.0) - min).takeIf { it > 0 } ?: 1.0
    val sel = selected
    Text(
        if (sel == null) "Toque no gráfico para ver o saldo de cada dia."
        else "Dia ${sel.dia}: realizado ${if (hidden) Money.masked() else Money.format(sel.realizado)} · " +
            "previsto ${if (hidden) Money.masked() else Money.format(sel.previsto)}",
        color = c.text2, style = MaterialTheme.typography.bodySmall,
    )
    Canvas(
        Modifier.fillMaxWidth().height(120.dp).padding(vertical = 8.dp).pointerInput(points) {
            // A tap maps its x position proportionally to a point index. On a 300px-wide canvas
            // with 30 points, x = 155 gives 15.5, which truncates to 15, and coerceIn keeps a tap
            // on the right edge on the last index. pointerInput(points) restarts the detector when
            // the list changes.
            detectTapGestures { p ->
                selected = points[(p.x / size.width * points.size).toInt().coerceIn(0, points.lastIndex)]
            }
        },
    ) {
        fun line(value: (FluxoPoint) -> Double) = Path().apply {
            points.forEachIndexed { i, p ->
                val x = if (points.size == 1) 0f else i * size.width / (points.size - 1)
                // Canvas y grows downward, so values are flipped. With min -200 and span 1000, a
                // value of 300 lands at half the height and -200 at the bottom edge.
                val y = size.height - ((value(p) - min) / span).toFloat() * size.height
                if (i == 0) moveTo(x, y) else lineTo(x, y)
            }
        }
        // The dashed, faded forecast line is drawn first, so the thicker solid realizado line is
        // painted over it wherever the two overlap.
        drawPath(
            line { it.previsto }, c.primary.copy(alpha = 0.55f),
            style = Stroke(2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f))),
        )
        drawPath(line { it.realizado }, c.primary, style = Stroke(3.dp.toPx()))
    }
    // The legend dots repeat the exact color and alpha of the two lines.
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        LegendDot(c.primary, "Realizado")
        LegendDot(c.primary.copy(alpha = 0.55f), "Previsto")
    }
}
