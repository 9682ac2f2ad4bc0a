/*
 * Renders the clients area from the ClientsViewModel flows, or a paywall instead when the plan
 * lacks the clients capability or the list load fails with a pro-required error. The list,
 * finance, segment, query, status and month flows are collected with lifecycle awareness. The list
 * and finance results are also handed as State objects to helper items, which read them on their
 * own. A segmented control switches the lazy column between the searchable client list (segment 0)
 * and the finance month view, with the KPI header always first. KpiHeader and KpiLine draw the
 * month totals, ClientRow draws one client, and ClientsPaywall layers a blurred fixed sample under
 * a gradient veil and an upgrade call to action. The hideValues preference masks the amounts shown
 * in the KPI lines and rows.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoGraph
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PieChart
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.Client
import br.com.zenteria.h6finance.core.model.ClientsFinance
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.components.ErrorState
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.ProgressRing
import br.com.zenteria.h6finance.ui.components.OfflineBanner
import br.com.zenteria.h6finance.ui.components.SkeletonBlock
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.InitialsAvatar
import br.com.zenteria.h6finance.ui.components.StatusPill
import br.com.zenteria.h6finance.ui.components.IconBubble
import br.com.zenteria.h6finance.ui.components.ProBadge
import br.com.zenteria.h6finance.ui.guide.GuideAutoStart
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.Brand
import br.com.zenteria.h6finance.ui.theme.H6Theme

/**
 * There are two paywall exits. The first checks the capability from Bootstrap before anything
 * else. The second runs after loading, when the list error reports that pro is required. Both
 * return early from the composable after drawing ClientsPaywall.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientsScreen(nav: NavController, boot: Bootstrap, prefs: AppPrefs) {
    val clientsCap = boot.entitlements.capabilities.clients
    // This check runs before viewModel(), so on this path no ClientsViewModel is created for this
    // screen.
    if (!clientsCap) { ClientsPaywall { nav.navigate(Routes.paywall("clientes")) }; return }

    val c = H6Theme.colors
    val app = LocalAppContainer.current
    // The initializer lambda runs only when the owner has no ClientsViewModel yet, so the same
    // instance survives recomposition and configuration changes.
    val vm: ClientsViewModel = viewModel { ClientsViewModel(app) }
    // Both the State object and its delegated value are kept. The State goes to
    // ClientsFiltersItem, and the plain value is read here.
    val list = vm.list.collectAsStateWithLifecycle(); val listState by list
    val financeState = vm.finance.collectAsStateWithLifecycle(); val finance by financeState
    val segment by vm.segment.collectAsStateWithLifecycle()
    val queryState = vm.query.collectAsStateWithLifecycle(); val query by queryState
    val status = vm.status.collectAsStateWithLifecycle()
    val guide = LocalGuide.current
    val month = vm.month.collectAsStateWithLifecycle()
    val hidden = prefs.hideValues
    // The last argument is true only once list data is present.
    GuideAutoStart("clientes", prefs.guideDone, listState.data != null)

    // With no error, the safe call yields null, and null == true is false, so the screen stays
    // open.
    val forbidden = listState.error?.isProRequired() == true
    if (forbidden) { ClientsPaywall { nav.navigate(Routes.paywall("clientes")) }; return }

    Column(Modifier.fillMaxSize()) {
        H6TopBar("Clientes", onInfo = { guide?.start("clientes") }) {
            IconButton(onClick = { nav.navigate(Routes.clientEdit()) }, modifier = Modifier.guideTarget("cl.add")) {
                Icon(Icons.Rounded.Add, "Novo cliente", tint = c.text)
            }
        }
        // The banner shows when either the list or the finance result is marked offline.
        OfflineBanner(listState.offline || finance.offline)
        // The indicator spins while either source is refreshing, and a pull reloads both through
        // loadAll(refresh = true).
        PullToRefreshBox(isRefreshing = listState.refreshing || finance.refreshing, onRefresh = { vm.loadAll(refresh = true) },
            modifier = Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 140.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item { KpiHeader(finance, hidden, Modifier.guideTarget("cl.kpis")) }
                item {
                    br.com.zenteria.h6finance.ui.components.PillSegmented(
                        listOf("Clientes", "Faturas", "Inadimplência"), segment, vm::setSegment, Modifier.padding(top = 2.dp).guideTarget("cl.segment")
                    )
                }
                // Segment 0 is the client list. The other segments render the month view
                // (ClientsFinanceSection) built from finance.data: "Faturas" opens on the received
                // invoices, "Inadimplência" on the overdue ones.
                if (segment == 0) {
                    item {
                        // The field is bound to vm.query, so every keystroke goes through setQuery
                        // and the displayed text is whatever the flow emits back.
                        OutlinedTextField(query, vm::setQuery, Modifier.fillMaxWidth(),
                            placeholder = { Text("Buscar por nome, CPF ou CNPJ") }, singleLine = true, shape = RoundedCornerShape(16.dp),
                            trailingIcon = { if (query.isNotEmpty()) IconButton(onClick = { vm.setQuery("") }) { Icon(Icons.Rounded.Close, "Limpar") } })
                    }
                    item { ClientsFiltersItem(list, status, vm, c) }
                    val data = listState.data
                    // Branch order matters because the first true branch wins. The skeleton is
                    // checked before the error, the error before the empty case, and the empty
                    // case before the rows. When no branch matches (no data, no skeleton, no
                    // error), nothing is drawn below the filters.
                    when {
                        listState.showSkeleton ->
                            item {
                                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    repeat(5) { SkeletonBlock(height = 64.dp, radius = 18.dp) }
                                }
                            }
                        listState.showError ->
                            item { ErrorState(listState.error!!.message, onRetry = { vm.loadAll(true) }) }
                        data != null && data.items.isEmpty() ->
                            // Filtro ativo sem resultados vs. nenhum cliente cadastrado.
                            item { ClientsEmptyItem(queryState, status, nav) }
                        // Rows are keyed by codigo, so codigo must be unique within data.items,
                        // since LazyColumn rejects duplicate keys.
                        data != null ->
                            items(data.items, key = { it.codigo }) { cl ->
                                ClientRow(cl, hidden, onClick = ClientNavigateAction(nav, cl))
                            }
                    }
                } else {
                    // The finance result and the month are passed as State objects, so the section
                    // reads them itself. The segment index is passed along with them.
                    item { ClientsFinanceItem(financeState, month, vm, hidden, nav, segment) }
                }
            }
        }
    }
}

/**
 * While finance.data or its kpis are null, a skeleton of the same height class takes the card's
 * place. It receives the same modifier, so the cl.kpis guide target stays attached during loading.
 */
@Composable
private fun KpiHeader(finance: Loadable<ClientsFinance>, hidden: Boolean, modifier: Modifier = Modifier) {
    val c = H6Theme.colors
    val k = finance.data?.kpis
    if (k == null) { SkeletonBlock(height = 120.dp, modifier = modifier, radius = 22.dp); return }
    GlassCard(modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                KpiLine("Recebido no mês", k.recebidoMes, c.success, hidden)
                KpiLine("A receber", k.aReceberMes, c.receber, hidden)
                // The overdue total turns danger-coloured only when it is positive; zero or
                // negative values use the secondary text colour.
                KpiLine("Atrasado", k.atrasadoTotal, if (k.atrasadoTotal > 0) c.danger else c.text2, hidden)
            }
            Spacer(Modifier.width(12.dp))
            // adimplencia is a percentage, so it is divided by 100 for the ring fraction. For
            // example, 87.5 gives a fraction of 0.875 and a label of "87%", because toInt
            // truncates.
            ProgressRing(fraction = (k.adimplencia / 100).toFloat(), size = 86.dp, stroke = 9.dp,
                brush = br.com.zenteria.h6finance.ui.theme.H6Gradients.success) {
                Text("${k.adimplencia.toInt()}%", color = c.text, fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium)
                Text("adimplência", color = c.text2, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Draws one labelled amount. When hidden is true, the value comes from Money.masked() instead of
 * Money.format.
 */
@Composable
private fun KpiLine(label: String, v: Double, color: Color, hidden: Boolean) {
    val c = H6Theme.colors
    Column {
        Text(label, color = c.text2, style = MaterialTheme.typography.labelMedium)
        Text(if (hidden) Money.masked() else Money.format(v), color = color,
            style = br.com.zenteria.h6finance.ui.theme.MoneyText.row.copy(fontWeight = FontWeight.Bold))
    }
}

/**
 * The whole card is clickable through onClick. The modifier is applied before fillMaxWidth, so
 * callers can add padding or guide targets.
 */
@Composable
private fun ClientRow(cl: Client, hidden: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = H6Theme.colors
    GlassCard(modifier.fillMaxWidth(), onClick = onClick, contentPadding = PaddingValues(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            InitialsAvatar(cl.nome)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(cl.nome, color = c.text, style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The servicos text of each service is joined with " · ", so "Site" and
                // "Hospedagem" give "Site · Hospedagem". An empty list, or a join that comes out
                // blank, shows "Sem serviços" instead.
                val svs = cl.servicos.joinToString(" · ") { it.servicos }.ifBlank { "Sem serviços" }
                Text(svs, color = c.text2, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The due-date line appears only when a next invoice exists. Its amount is masked
                // with a literal "•••" rather than Money.masked().
                if (cl.proximaFatura != null) Text(
                    "Próxima: ${Dates.short(cl.proximaFatura.dataVencimento)} · ${if (hidden) "•••" else Money.format(cl.proximaFatura.valor)}",
                    color = c.text2, style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                StatusPill(statusLabel(cl.status), statusColor(cl.status))
                // The overdue amount appears under the status pill only when atrasadoTotal is
                // positive, and it is masked the same way when hidden.
                if (cl.atrasadoTotal > 0) { Spacer(Modifier.height(4.dp))
                    Text(if (hidden) "•••" else Money.format(cl.atrasadoTotal),
                        color = c.danger, style = br.com.zenteria.h6finance.ui.theme.MoneyText.small) }
            }
        }
    }
}

/**
 * Public because it is also drawn from both exits of ClientsScreen. It shows no real client data,
 * only the fixed sample list.
 */
@Composable
fun ClientsPaywall(onUpgrade: () -> Unit) {
    val c = H6Theme.colors
    // Lista de fundo desfocada, montada de uma lista fixa.
    val sample = listOf("Agência Aurora", "Clínica Bem Viver", "Studio Lumen", "Mercado Central", "Dr. Paulo Lima")
    // Children of the Box stack in declaration order: the blurred sample list at the bottom, then
    // the gradient veil, then the call-to-action column on top.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp, top = 90.dp)
                .blur(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only the second sample (index 1) shows "Atrasado" in the danger colour; every other
            // sample shows "Em dia".
            sample.forEachIndexed { i, name ->
                GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        InitialsAvatar(name)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(name, color = c.text, style = MaterialTheme.typography.bodyLarge)
                            Text("Site · Hospedagem", color = c.text2, style = MaterialTheme.typography.bodySmall)
                        }
                        StatusPill(if (i == 1) "Atrasado" else "Em dia", if (i == 1) c.danger else c.success)
                    }
                }
            }
        }
        // Véu + CTA
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(
            listOf(c.bg.copy(.55f), c.bg.copy(.92f), c.bg))))
        // The extra 110 dp of bottom padding lifts the vertically centred content above the lower
        // part of the screen.
        Column(Modifier.fillMaxSize().padding(24.dp).padding(bottom = 110.dp),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            ProBadge()
            Spacer(Modifier.height(12.dp))
            Text("Gestão de Clientes", color = c.text, style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text("Controle serviços recorrentes, faturas e inadimplência dos seus clientes — com baixa manual FIFO.",
                color = c.text2, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            Spacer(Modifier.height(18.dp))
            // Each pair is destructured into an icon and a text, and every feature row uses the
            // same orange icon bubble.
            listOf(
                Icons.Rounded.ReceiptLong to "6 faturas sempre à frente, geradas sozinhas",
                Icons.Rounded.CheckCircle to "Baixa FIFO com juros sugerido e método de pagamento",
                Icons.Rounded.PieChart to "Adimplência, MRR e ticket médio",
                Icons.Rounded.AutoGraph to "Financeiro mês a mês: recebidos, atrasados e a vencer",
                Icons.Rounded.Shield to "Sem cobranças automáticas: você no controle",
            ).forEach { (icon, text) ->
                Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconBubble(icon, Brand.orange, size = 32.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(text, color = c.text, style = MaterialTheme.typography.bodyMedium)
                }
            }
            Spacer(Modifier.height(20.dp))
            // onUpgrade is the callback supplied by the caller; in both calls in ClientsScreen it
            // navigates to the paywall route with "clientes".
            GradientButton("Conhecer o Pro", onClick = onUpgrade, modifier = Modifier.fillMaxWidth(), icon = Icons.Rounded.Add)
        }
    }
}
