/*
 * Renders the transactions screen for one month: it filters and groups the view model's month data
 * into overdue and per-day blocks, or shows cross-month search results while search is active.
 * TransactionsScreen collects the view model's state, month, filters and search flows, and every
 * chip, segment and switcher writes back through view-model setters, so the list is rebuilt from
 * the new flow values. Row gestures and sheets hand a selected Transaction between three nullable
 * holders (confirming, actions, deleting); those holders decide which sheet or dialog is drawn
 * after the main column. Deletion, confirmation, reverting and duplication run in the
 * composition's coroutine scope and report through toasts and haptics.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.MonthData
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.rememberHaptics
import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.MonthSwitcher
import br.com.zenteria.h6finance.ui.components.OfflineBanner
import br.com.zenteria.h6finance.ui.components.PillSegmented
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.ErrorState
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.SwipeTransactionRow
import br.com.zenteria.h6finance.ui.components.TransactionRow
import br.com.zenteria.h6finance.ui.components.ToastKind
import br.com.zenteria.h6finance.ui.guide.GuideAutoStart
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.navigation.LocalNavState
import br.com.zenteria.h6finance.ui.navigation.navigateTab
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText

import kotlinx.coroutines.launch

/** Agrupa a lista por bloco (Atrasado + dia ISO) conforme os filtros. */
private fun groupItems(items: List<Transaction>, f: TxFilters): List<Pair<String, List<Transaction>>> {
    // Today is read once, so the "hoje" and "atrasadas" filters and the overdue split below all
    // compare against the same day.
    val hoje = Dates.today()
    // Type must match exactly, and a null categoriaId accepts every category. Filter keys other
    // than the four listed, such as "todas", keep everything. Sorting by the raw dataTransacao
    // string and then the description gives chronological order for ISO-formatted values.
    val base = items.asSequence()
        .filter { t -> t.tipo == f.tipo }
        .filter { t -> f.categoriaId == null || t.categoriaId == f.categoriaId }
        .filter { t ->
            when (f.filtro) {
                "realizadas" -> t.isRealizada
                "previstas" -> !t.isRealizada
                "hoje" -> !t.isRealizada && Dates.parse(t.dataTransacao) == hoje
                "atrasadas" -> !t.isRealizada && (Dates.parse(t.dataTransacao)?.isBefore(hoje) == true)
                else -> true
            }
        }
        .sortedWith(compareBy({ it.dataTransacao }, { it.descricao }))
        .toList()

    // Overdue means not realized and dated strictly before today. For example, with today as day
    // 10, an unrealized item on day 8 lands here, while a realized item on day 8 goes to its day
    // group. Unparseable dates yield null, fail the check and stay in the day groups.
    val atrasado = base.filter { !it.isRealizada && (Dates.parse(it.dataTransacao)?.isBefore(hoje) == true) }
    // Subtracting a set removes every element equal to an overdue item, so each transaction ends
    // up in exactly one of the two lists.
    val rest = base - atrasado.toSet()

    val result = ArrayList<Pair<String, List<Transaction>>>()
    // The "Atrasado" block always comes first and is added only when it has items. The group
    // header in TransactionsScreen relies on this exact label to pick the danger styling.
    if (atrasado.isNotEmpty()) result.add("Atrasado" to atrasado)
    // groupBy keeps first-seen key order, so the day blocks follow the sort above. Keying on the
    // first ten characters puts date-time values from the same calendar day into one block.
    rest.groupBy { it.dataTransacao.take(10) }.forEach { (day, list) ->
        val label = Dates.parse(day)?.let { Dates.groupLabel(it, false) } ?: day
        result.add(label to list)
    }
    return result
}

/**
 * Builds the whole screen and owns the transient UI state for search mode and the confirm, actions
 * and delete overlays; `boot` is not read in the shown body.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionsScreen(nav: NavController, boot: Bootstrap?, prefs: AppPrefs) {
    val c = LocalAppContainer.current
    // The factory lambda builds the view model with the app container only when the owner has none
    // yet, so filters and month survive recomposition.
    val vm: TransactionsViewModel = viewModel { TransactionsViewModel(c) }
    val state by vm.state.collectAsStateWithLifecycle()
    val month by vm.month.collectAsStateWithLifecycle()
    val filters by vm.filters.collectAsStateWithLifecycle()
    val search by vm.search.collectAsStateWithLifecycle()
    val navState = LocalNavState.current
    val toast = LocalToast.current
    val guide = LocalGuide.current
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()
    val colors = H6Theme.colors
    // When set, every money figure on this screen, including totals, group sums, rows and the
    // backlog alert, is replaced with Money.masked().
    val hideValues = prefs.hideValues

    var searching by remember { mutableStateOf(false) }
    // The confirm and actions holders are kept as MutableState objects as well as delegated vars,
    // because the objects themselves are passed to ConfirmTransaction, OpenActions,
    // TransactionActionClick and confirmTransaction.
    val confirmingState = remember { mutableStateOf<Transaction?>(null) }
    var confirming by confirmingState
    val actionsState = remember { mutableStateOf<Transaction?>(null) }
    var actions by actionsState
    var deleting by remember { mutableStateOf<Transaction?>(null) }

    // Exclui conforme o escopo; exclusão avulsa oferece "Desfazer".
    fun doDelete(t: Transaction, scopeName: String) {
        // The delete runs in the composition's scope, so it is cancelled if the screen leaves
        // composition before the call returns.
        scope.launch {
            when (val r = vm.delete(t, scopeName)) {
                is ApiResult.Ok -> {
                    haptics.heavy()
                    // Undo is offered only for a standalone single delete; its action re-creates
                    // the same transaction through recreateTransaction. Series deletes and other
                    // scopes get a plain success toast instead.
                    if (scopeName == "single" && !t.isSerie) {
                        toast.show("Lançamento excluído", ToastKind.SUCCESS, "Desfazer") {
                            scope.launch { recreateTransaction(vm, t) }
                        }
                    } else {
                        // Falls back to a generic plural message when the server message is blank.
                        toast.success(r.data.message.ifBlank { "Lançamentos excluídos" })
                    }
                }
                is ApiResult.Err -> { haptics.reject(); toast.error(r.error.message) }
            }
        }
    }

    // Aplica o filtro pedido via navegação e o consome.
    LaunchedEffect(navState.txFilter) {
        // Clearing txFilter after applying it consumes the request; the effect then re-runs with
        // null and does nothing, so the same request is not applied again on a later
        // recomposition.
        navState.txFilter?.let { req -> vm.applyRequest(req.tipo, req.filtro); navState.txFilter = null }
    }

    // The guide auto-start receives whether month data has loaded, along with the completed-guides
    // preference.
    GuideAutoStart("lancamentos", prefs.guideDone, state.data != null)

    // The accent follows the selected type: receivable colour for "entrada" and payable colour
    // otherwise.
    val typeColor = if (filters.tipo == "entrada") colors.receber else colors.pagar

    Column(Modifier.fillMaxSize()) {
        // Closing search also clears the query, so the month list comes back instead of stale
        // results.
        H6TopBar(
            title = "Lançamentos",
            onInfo = { guide?.start("lancamentos") },
            actions = {
                IconButton(
                    onClick = { searching = !searching; if (!searching) vm.setQuery("") },
                    modifier = Modifier.guideTarget("tx.search"),
                ) {
                    Icon(
                        if (searching) Icons.Rounded.Close else Icons.Rounded.Search,
                        contentDescription = "Buscar",
                        tint = colors.text,
                    )
                }
            },
        )

        Column(
            modifier = Modifier.padding(horizontal = 20.dp).animateContentSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The field edits filters.query through setQuery; the results themselves come from the
            // separate search flow.
            AnimatedVisibility(searching) {
                H6TextField(
                    value = filters.query,
                    onValueChange = vm::setQuery,
                    label = "Buscar em todos os meses",
                    leadingIcon = Icons.Rounded.Search,
                )
            }

            // While searching, the type segment, status chips and month switcher are hidden,
            // because results cover all months.
            if (!searching) {
                // Segment index 1 maps to "entrada" and index 0 to "saida". The colours list is in
                // the same order as the options.
                PillSegmented(
                    options = listOf("A pagar", "A receber"),
                    selected = if (filters.tipo == "entrada") 1 else 0,
                    onSelect = { i ->
                        haptics.select()
                        vm.setTipo(if (i == 1) "entrada" else "saida")
                    },
                    colors = listOf(colors.pagar, colors.receber),
                    modifier = Modifier.guideTarget("tx.segment"),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        modifier = Modifier.weight(1f).guideTarget("tx.filter"),
                    ) {
                        // Only these three keys can be picked here; "hoje" and "atrasadas" arrive
                        // only through a navigation request.
                        listOf("previstas" to "Previstas", "realizadas" to "Realizadas", "todas" to "Todas")
                            .forEach { (k, label) ->
                                H6Chip(label, filters.filtro == k, { vm.setFiltro(k) }, color = typeColor)
                            }
                    }
                }
                // This chip shows the active narrow filter, and tapping it resets the filter to
                // "todas".
                if (filters.filtro == "atrasadas" || filters.filtro == "hoje") {
                    val txt = if (filters.filtro == "atrasadas") "Somente atrasadas  ✕" else "Somente vence hoje  ✕"
                    val col = if (filters.filtro == "atrasadas") colors.danger else colors.warning
                    H6Chip(txt, true, { vm.setFiltro("todas") }, color = col)
                }
                MonthSwitcher(month = month, onChange = vm::setMonth, compact = true)
            }
        }

        OfflineBanner(state.offline)

        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = { vm.load(refresh = true) },
            modifier = Modifier.weight(1f),
        ) {
            // A blank query keeps the month list visible even while search mode is open.
            if (searching && filters.query.isNotBlank()) {
                SearchResults(search, hideValues, onClick = { tx -> navState.openEditor(transaction = tx) })
            } else {
                val data = state.data
                // Branch order matters: the skeleton wins over the error state, and both win over
                // data.
                when {
                    state.showSkeleton -> SkeletonList(rows = 8, modifier = Modifier.padding(20.dp))
                    state.showError -> ErrorState(
                        message = state.error?.message.orEmpty(),
                        onRetry = { vm.load() },
                    )
                    data != null -> {
                        // Grouping is recomputed only when the data or the filters change.
                        val groups = remember(data, filters) { groupItems(data.transacoes, filters) }
                        // Category chips are limited to categories of the selected type.
                        val cats = data.categorias.filter { it.tipo == filters.tipo }
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().guideTarget("tx.list"),
                            contentPadding = PaddingValues(20.dp, 8.dp, 20.dp, 140.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            item {
                                TotalsCard(data, filters.tipo, hideValues, Modifier.guideTarget("tx.totals"))
                            }
                            if (!data.syncErro.isNullOrBlank()) {
                                item {
                                    AlertCard(data.syncErro.orEmpty(), color = colors.warning)
                                }
                            }
                            // The earlier-period backlog is hidden under "realizadas"; its amount
                            // is the incoming or outgoing sum, matching the selected type.
                            if (data.atrasadasAntes.n > 0 && filters.filtro != "realizadas") {
                                item {
                                    AlertCard(
                                        text = "${data.atrasadasAntes.n} lançamento(s) a baixar " +
                                            "antes deste período · " +
                                            (if (hideValues) Money.masked() else Money.format(
                                                if (filters.tipo == "entrada") data.atrasadasAntes.ent else data.atrasadasAntes.sai,
                                            )),
                                        color = colors.danger,
                                    )
                                }
                            }
                            if (cats.isNotEmpty()) {
                                item {
                                    Row(
                                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    ) {
                                        val selected = filters.categoriaId
                                        // "Todas" clears the category filter and is selected
                                        // whenever no category is chosen.
                                        H6Chip("Todas", selected == null, { vm.setCategoria(null) }, color = typeColor)
                                        cats.forEach { cat ->
                                            H6Chip(
                                                cat.nome,
                                                selected == cat.id,
                                                { vm.setCategoria(if (selected == cat.id) null else cat.id) },
                                                color = typeColor,
                                            )
                                        }
                                    }
                                }
                            }
                            if (groups.isEmpty()) {
                                item {
                                    EmptyState(
                                        title = "Sem lançamentos",
                                        message = "Nenhum registro para os filtros atuais.",
                                        icon = Icons.Rounded.Inbox,
                                        actionLabel = "Adicionar",
                                        onAction = { navState.openEditor() },
                                    )
                                }
                            } else {
                                groups.forEach { (label, txs) ->
                                    item(key = "h_$label") {
                                        val hd = label == "Atrasado"
                                        // The header total adds the valor of every transaction in
                                        // the block, whether realized or not.
                                        val sum = txs.sumOf { it.valor }
                                        Row(
                                            Modifier.fillMaxWidth().padding(top = 10.dp, start = 4.dp, bottom = 2.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                        ) {
                                            Text(
                                                if (hd) label.uppercase() else label,
                                                color = if (hd) colors.danger else colors.text2,
                                                style = MaterialTheme.typography.labelSmall,
                                            )
                                            Text(
                                                if (hideValues) Money.masked() else Money.format(sum),
                                                color = colors.text2,
                                                style = MoneyText.small,
                                            )
                                        }
                                    }
                                    // The key combines id and date, so entries that share an id
                                    // but have different dates still get distinct keys.
                                    items(txs, key = { "t_${it.id}_${it.dataTransacao}" }) { tx ->
                                        SwipeTransactionRow(
                                            tx,
                                            hidden = hideValues,
                                            onConfirm = ConfirmTransaction(tx, confirmingState),
                                            onActions = OpenActions(tx, actionsState),
                                            onClick = TransactionActionClick(tx, navState, actionsState),
                                        )
                                    }
                                }
                            }
                            // This note is placed after the groups, at the end of the list.
                            if (data.gestaoSync) {
                                item {
                                    AlertCard(
                                        text = "Atrasadas serão marcadas PENDENTE automaticamente.",
                                        color = colors.warning,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Folhas e diálogos: confirmar, ações do lançamento e exclusão.
    confirming?.let { t ->
        ConfirmTransactionSheet(
            t = t,
            onDismiss = { confirming = null },
            onConfirm = { data, valor ->
                scope.launch { confirmTransaction(vm, t, data, valor, haptics, toast, scope, confirmingState) }
            },
        )
    }

    // Each action clears actions before acting, so only one overlay shows at a time. "Confirm"
    // hands the same transaction over to the confirm sheet, and "Delete" hands it to the delete
    // dialogs.
    actions?.let { t ->
        TransactionActionsSheet(
            t = t,
            onDismiss = { actions = null },
            onEdit = { actions = null; navState.openEditor(transaction = t) },
            onConfirm = { actions = null; confirming = t },
            onRevert = {
                actions = null
                scope.launch { revertTransaction(vm, t, toast) }
            },
            onDuplicate = {
                actions = null
                scope.launch { vm.duplicate(t, toast) }
            },
            onDelete = { actions = null; deleting = t },
            onOpenClient = {
                actions = null
                val code = t.clienteCodigo
                if (code != null) {
                    // Opens that client's detail route when the transaction has a client code.
                    nav.navigate(Routes.client(code))
                } else {
                    // Without a client code, it switches to the clients tab instead.
                    nav.navigateTab("clients")
                }
            },
        )
    }

    // A series asks for a scope through ScopeDialog and passes the picked key to doDelete; a
    // standalone item always uses "single".
    deleting?.let { t ->
        if (t.isSerie) {
            ScopeDialog(
                title = "Excluir lançamento recorrente",
                message = "Este registro faz parte de uma série. O que deseja excluir?",
                onDismiss = { deleting = null },
                onPick = { scopeKey ->
                    deleting = null
                    doDelete(t, scopeKey)
                },
            )
        } else {
            ConfirmDeleteDialog(
                title = "Excluir lançamento?",
                message = "\"${t.descricao}\" será removido.",
                onDismiss = { deleting = null },
                onConfirm = {
                    deleting = null
                    doDelete(t, "single")
                },
            )
        }
    }
}

/**
 * Shows realized, planned and combined totals for the selected type. The third column is the sum
 * of the first two, so realized 100.0 plus planned 50.0 shows 150.0.
 */
@Composable
private fun TotalsCard(data: MonthData, tipo: String, hide: Boolean, modifier: Modifier = Modifier) {
    val c = H6Theme.colors
    val t = data.totais
    val (real, prev) = if (tipo == "entrada") {
        t.entradasRealizadas to t.entradasPrevistas
    } else {
        t.saidasRealizadas to t.saidasPrevistas
    }
    val accent = if (tipo == "entrada") c.receber else c.pagar

    GlassCard(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(14.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            TotalCol(if (tipo == "entrada") "Recebido" else "Pago", real, c.success, hide, Modifier.weight(1f))
            TotalCol("Previsto", prev, accent, hide, Modifier.weight(1f))
            TotalCol("Total do mês", real + prev, c.text, hide, Modifier.weight(1f))
        }
    }
}

/**
 * Shows one labelled amount on a single line, or the masked placeholder when values are hidden.
 */
@Composable
private fun TotalCol(label: String, v: Double, color: Color, hide: Boolean, modifier: Modifier) {
    Column(modifier) {
        Text(label, color = H6Theme.colors.text2, style = MaterialTheme.typography.labelSmall)
        Text(
            if (hide) Money.masked() else Money.format(v),
            color = color,
            maxLines = 1,
            style = MoneyText.small.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * The skeleton appears only when loading with no previous data, so earlier results stay visible
 * during a reload. Null or empty data shows the empty state, and a result count header precedes
 * the rows.
 */
@Composable
private fun SearchResults(state: Loadable<List<Transaction>>, hide: Boolean, onClick: (Transaction) -> Unit) {
    val items = state.data
    when {
        state.loading && items == null -> SkeletonList(6, Modifier.padding(20.dp))
        items.isNullOrEmpty() -> EmptyState(
            title = "Nada encontrado",
            message = "Tente outra palavra. A busca percorre todos os meses.",
            icon = Icons.Rounded.SearchOff,
        )
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(20.dp, 8.dp, 20.dp, 140.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Text(
                    "${items.size} RESULTADO(S) EM TODOS OS MESES",
                    color = H6Theme.colors.text2,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                )
            }
            // The "s_" key prefix and id-plus-date pairing mirror the month list's row keys.
            items(items, key = { "s_${it.id}_${it.dataTransacao}" }) { tx ->
                TransactionRow(tx, hidden = hide, onClick = { onClick(tx) })
            }
        }
    }
}

/** Aviso em destaque na lista (erro de sincronização, atrasos de períodos anteriores, Gestão). */
@Composable
private fun AlertCard(text: String, color: Color) {
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.Info, contentDescription = null, tint = color, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text, color = H6Theme.colors.text, style = MaterialTheme.typography.bodySmall)
    }
}
