/*
 * Shows one client, loaded by ClientDetailViewModel, as a top bar with edit and delete, a lazy
 * list of sections, and modal sheets for recording a payment, editing or creating an invoice, and
 * adding or editing a service. Screen-level MutableState holders decide which sheet is open: the
 * sections set them, and each sheet's onDismiss clears them. Saves launch suspend actions on the
 * composition's coroutine scope, and most of them receive handle, which turns an ApiResult into a
 * vibration and a toast. Each sheet keeps its form values in remember, and those reset each time
 * it opens, because a closed sheet leaves composition. Deleting the client goes through a
 * confirmation dialog.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.model.PaidInvoice
import br.com.zenteria.h6finance.core.model.PendingInvoice
import br.com.zenteria.h6finance.core.model.Service
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.cicloLabel
import br.com.zenteria.h6finance.core.util.metodoLabel
import br.com.zenteria.h6finance.core.util.rememberHaptics
import br.com.zenteria.h6finance.ui.components.DateField
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.InitialsAvatar
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.MoneyTextField
import br.com.zenteria.h6finance.ui.components.OfflineBanner
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.components.SoftButton
import br.com.zenteria.h6finance.ui.components.StatusPill
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.guide.GuideAutoStart
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText
import java.time.LocalDate
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Detalhe do cliente: cabeçalho, ações rápidas, serviços, faturas pendentes, histórico e linha do
 * tempo. As seções só ligam os estados abaixo; as folhas (baixa, fatura, serviço) moram aqui.
 */
@Composable
fun ClientDetailScreen(nav: NavController, codigo: String, boot: Bootstrap, prefs: AppPrefs) {
    val container = LocalAppContainer.current
    val c = H6Theme.colors
    val toast = LocalToast.current
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val guide = LocalGuide.current
    // The initializer runs only when the current ViewModelStoreOwner holds no
    // ClientDetailViewModel yet, so the loaded state outlives recomposition and configuration
    // changes.
    val vm: ClientDetailViewModel = viewModel { ClientDetailViewModel(container, codigo) }
    val state by vm.state.collectAsStateWithLifecycle()
    // When set, money amounts across the screen and its sheets are drawn as "•••".
    val hidden = prefs.hideValues

    // These holders are created once per screen and passed as objects, not values, so sections and
    // suspend actions can open or close sheets by writing to them.
    val paying = remember { mutableStateOf(false) }
    val newInvoice = remember { mutableStateOf(false) }
    val editingInvoice = remember { mutableStateOf<PendingInvoice?>(null) }
    val addingService = remember { mutableStateOf(false) }
    val serviceSheet = remember { mutableStateOf<Service?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Readiness is tied to loaded data, so the guide doesn't start before sections such as the
    // "cd.services" target exist to be spotlighted.
    GuideAutoStart("cliente_detalhe", prefs.guideDone, state.data != null)

    Column(Modifier.fillMaxSize()) {
        // The title falls back to "Cliente" until data arrives. The info button starts the guide
        // on demand, even if it was already marked done.
        H6TopBar(state.data?.nome ?: "Cliente", onBack = { nav.popBackStack() }, onInfo = { guide?.start("cliente_detalhe") }) {
            IconButton(onClick = { nav.navigate(Routes.clientEdit(codigo)) }) { Icon(Icons.Rounded.Edit, "Editar cliente", tint = c.text) }
            IconButton(onClick = { confirmDelete = true }) { Icon(Icons.Rounded.Delete, "Excluir cliente", tint = c.danger) }
        }
        OfflineBanner(state.offline)
        // The sheets are declared inside this content lambda, so they only exist once a loaded
        // detail is available to them.
        LoadableContent(state, onRetry = { vm.load() }, skeleton = { SkeletonList(5, Modifier.padding(20.dp)) }) { detail ->
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { ClientHeader(detail) }
                item { ClientDetailActions(detail, context, toast) }
                item {
                    ServicesSection(
                        detail, hidden,
                        onAdd = { addingService.value = true },
                        onEdit = { serviceSheet.value = it },
                        onToggle = { s -> scope.launch { toggleService(vm, s, haptics, toast) } },
                    )
                }
                // Passing the state holders lets this section open the pay, new-invoice and edit
                // sheets below.
                item { with(PendingInvoicesSection(detail, c, newInvoice, hidden, editingInvoice, paying)) { invoke() } }
                item { with(ClientDetailItem(detail, c, hidden, scope, haptics, toast, vm)) { Content() } }
                item { TimelineItemContent(detail, c) }
            }

            // Dismissing the sheet only clears the flag. The launched pay action also receives the
            // flag holder.
            if (paying.value) {
                PaySheet(detail, hidden, onDismiss = { paying.value = false }) { ids, data, metodo, valor ->
                    scope.launch { pay(vm, ids, data, metodo, valor, haptics, toast, paying) }
                }
            }
            // A non-null invoice in the holder opens the edit sheet for that invoice. Clearing the
            // holder closes it.
            editingInvoice.value?.let { inv ->
                InvoiceSheet(
                    inv, detail, null, onDismiss = { editingInvoice.value = null },
                    onSave = { date, valor, obs -> scope.launch { updateInvoice(vm, inv, date, valor, obs, haptics, toast, editingInvoice, ::handle) } },
                    onDelete = { scope.launch { deleteInvoice(vm, inv, haptics, toast, editingInvoice, ::handle) } },
                )
            }
            // serviceId is remembered inside this branch, so it resets to the first service each
            // time the sheet opens. InvoiceSheet writes the chosen chip back into it, and
            // createInvoice reads it.
            if (newInvoice.value) {
                // A avulsa vai para um serviço do cliente; começa pelo primeiro.
                val serviceId = remember { mutableStateOf(detail.servicos.firstOrNull()?.id.orEmpty()) }
                InvoiceSheet(
                    null, detail, serviceId, onDismiss = { newInvoice.value = false },
                    onSave = { date, valor, obs -> scope.launch { createInvoice(vm, date, valor, obs, serviceId, haptics, toast, newInvoice, ::handle) } },
                )
            }
            // One sheet serves both cases: a null serviceSheet means adding a new service.
            // Dismissing clears both holders so neither reopens it.
            if (addingService.value || serviceSheet.value != null) {
                val editing = serviceSheet.value
                ServiceSheet(
                    editing,
                    onDismiss = { addingService.value = false; serviceSheet.value = null },
                    onSave = { form ->
                        scope.launch { saveServiceAction(vm, editing, form, { r, msg -> handle(haptics, toast, r, msg) }, addingService, serviceSheet) }
                    },
                    onDelete = editing?.let { s -> { scope.launch { deleteService(vm, s, haptics, toast, ::handle); serviceSheet.value = null } } },
                )
            }
        }
    }

    // The dialog sits outside the loadable content, so it doesn't depend on the loading state.
    // Confirming closes it first and then launches the delete.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Excluir cliente?") },
            text = { Text("Serviços, faturas e histórico deste cliente também serão excluídos.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    scope.launch { deleteClient(vm, nav, haptics, toast, ::handle) }
                }) { Text("Excluir", color = c.danger) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Cancelar") } },
        )
    }
}

/** Resultado de uma ação do detalhe: vibração e toast com [okMsg], ou a mensagem de erro da API. */
internal fun handle(haptics: Haptics, toast: ToastController, r: ApiResult<*>, okMsg: String) {
    // Ok gives a confirm vibration and a success toast with okMsg. Err gives a reject vibration
    // and shows the API's own error message instead.
    when (r) {
        is ApiResult.Ok -> { haptics.confirm(); toast.success(okMsg) }
        is ApiResult.Err -> { haptics.reject(); toast.error(r.error.message) }
    }
}

/** Desfaz a baixa de uma fatura do histórico: ela volta a pendente. */
internal suspend fun undoPayment(vm: ClientDetailViewModel, invoice: PaidInvoice, haptics: Haptics, toast: ToastController) =
    handle(haptics, toast, vm.undo(invoice.id), "Baixa desfeita")

/** Ícone do botão de uma fatura paga no histórico (desfazer a baixa). */
internal fun invoiceDoneIcon(colors: H6Colors): @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Rounded.Undo, "Desfazer baixa", tint = colors.text2) }

/** Texto de um registro da linha do tempo; o nome do serviço vem do detalhe, quando houver. */
internal fun auditLabel(tipo: String, detalhe: JsonElement?): String {
    // Known audit types map to fixed Portuguese labels. Any other type is made readable instead:
    // for example, "pagamento_parcial" becomes "pagamento parcial" and then "Pagamento parcial".
    val base = when (tipo) {
        "cliente_criado" -> "Cliente cadastrado"
        "cliente_editado" -> "Dados do cliente atualizados"
        "servico_adicionado" -> "Serviço adicionado"
        "servico_editado" -> "Serviço atualizado"
        "servico_suspenso" -> "Serviço suspenso"
        "servico_reativado" -> "Serviço reativado"
        "servico_excluido" -> "Serviço excluído"
        "fatura_criada" -> "Fatura avulsa criada"
        "fatura_editada" -> "Fatura atualizada"
        "fatura_excluida" -> "Fatura excluída"
        "baixa" -> "Baixa registrada"
        "baixa_desfeita" -> "Baixa desfeita"
        else -> tipo.replace('_', ' ').replaceFirstChar { it.uppercase() }
    }
    // The service name is used only when detalhe is a JSON object whose "servico" entry is a
    // primitive. A JSON null yields a null content. For example, "baixa" with servico "Hospedagem"
    // gives "Baixa registrada · Hospedagem", while a missing or blank name leaves the base label
    // alone.
    val servico = ((detalhe as? JsonObject)?.get("servico") as? JsonPrimitive)?.contentOrNull
    return if (servico.isNullOrBlank()) base else "$base · $servico"
}

/** Botão das ações rápidas (ligar, copiar, e-mail): ícone sobre o rótulo. */
@Composable
internal fun QuickAction(icon: ImageVector, label: String, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = H6Theme.colors
    // A disabled action ignores taps and is drawn at 0.4 alpha instead of being hidden, so the
    // grid keeps its layout.
    Column(
        modifier
            .clip(H6Radius.chip)
            .background(c.surface2)
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.4f)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because the label below already names the action.
        Icon(icon, null, tint = c.primary)
        Spacer(Modifier.height(4.dp))
        Text(label, color = c.text, style = MaterialTheme.typography.labelMedium)
    }
}

/** Linha de uma fatura pendente: serviço, vencimento, atraso e juros sugerido; toque abre a edição. */
@Composable
internal fun PendingInvoiceRow(inv: PendingInvoice, hidden: Boolean, onClick: () -> Unit) {
    val c = H6Theme.colors
    // An invoice counts as late only when diasAtraso is positive. Then both the due line and the
    // amount switch to the danger colour.
    val late = inv.diasAtraso > 0
    GlassCard(Modifier.fillMaxWidth(), onClick = onClick, contentPadding = PaddingValues(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(inv.servicos ?: "Fatura", color = c.text, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    "Venc. ${Dates.br(inv.dataVencimento)}" + if (late) " · ${inv.diasAtraso} dia(s) de atraso" else "",
                    color = if (late) c.danger else c.text2, style = MaterialTheme.typography.labelSmall,
                )
                // The suggested interest line appears only for a positive amount, and never while
                // values are hidden.
                if (inv.juros > 0 && !hidden) {
                    Text("Juros sugerido: ${Money.format(inv.juros)}", color = c.text2, style = MaterialTheme.typography.labelSmall)
                }
            }
            Text(if (hidden) "•••" else Money.format(inv.valor), color = if (late) c.danger else c.text, style = MoneyText.row)
        }
    }
}

/**
 * Header card: avatar, name and a contact line, the status pill from statusLabel and statusColor,
 * and the notes when present.
 */
@Composable
private fun ClientHeader(detail: ClientDetail) {
    val c = H6Theme.colors
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            InitialsAvatar(detail.nome)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(detail.nome, color = c.text, style = MaterialTheme.typography.titleMedium)
                // Null and blank fields are dropped before joining, so a client with only an email
                // shows just that email. If every field is empty, the line is omitted.
                val contact = listOfNotNull(detail.contato, detail.email, detail.documento).filter { it.isNotBlank() }
                if (contact.isNotEmpty()) Text(contact.joinToString(" · "), color = c.text2, style = MaterialTheme.typography.bodySmall)
            }
            StatusPill(statusLabel(detail.status), statusColor(detail.status))
        }
        if (!detail.observacoes.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(detail.observacoes, color = c.text2, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Lists the client's services. The guideTarget id lets the guide spotlight this whole column.
 */
@Composable
private fun ServicesSection(
    detail: ClientDetail,
    hidden: Boolean,
    onAdd: () -> Unit,
    onEdit: (Service) -> Unit,
    onToggle: (Service) -> Unit,
) {
    val c = H6Theme.colors
    Column(Modifier.guideTarget("cd.services"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionHeader("Serviços (${detail.servicos.size})", actionLabel = "Adicionar", onAction = onAdd)
        if (detail.servicos.isEmpty()) {
            Text("Nenhum serviço cadastrado.", color = c.text2, style = MaterialTheme.typography.bodyMedium)
        }
        detail.servicos.forEach { s ->
            GlassCard(Modifier.fillMaxWidth(), onClick = { onEdit(s) }, contentPadding = PaddingValues(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(s.servicos, color = c.text, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                        // The summary line holds the cycle label, the base value (or the mask) and
                        // the due-rule label that DueRule.from derives from the service.
                        Text(
                            "${cicloLabel(s.ciclo)} · ${if (hidden) "•••" else Money.format(s.valorBase)} · ${DueRule.from(s).label()}",
                            color = c.text2, style = MaterialTheme.typography.labelSmall,
                        )
                        // A suspended service shows a pill instead of its next due date. An active
                        // service with no next due date shows neither.
                        if (s.suspenso) StatusPill("Suspenso", c.text2)
                        else s.proximoVencimento?.let { Text("Próximo: ${Dates.br(it)}", color = c.text2, style = MaterialTheme.typography.labelSmall) }
                    }
                    // The toggle button sits inside the clickable card, but it consumes its own
                    // taps, so toggling doesn't also open the edit sheet. The icon and description
                    // show the action a tap will take: play to reactivate, pause to suspend.
                    IconButton(onClick = { onToggle(s) }) {
                        Icon(
                            if (s.suspenso) Icons.Rounded.PlayArrow else Icons.Rounded.Pause,
                            if (s.suspenso) "Reativar serviço" else "Suspender serviço", tint = c.text2,
                        )
                    }
                }
            }
        }
    }
}

/** Folha "Dar baixa": faturas marcadas (a mais antiga já vem marcada), valor recebido, data e método. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PaySheet(
    detail: ClientDetail,
    hidden: Boolean,
    onDismiss: () -> Unit,
    onPay: (ids: List<String>, data: String, metodo: String, valor: Double?) -> Unit,
) {
    val c = H6Theme.colors
    // The pending invoices are sorted into a new list with PendingInvoiceDateComparator. That
    // order decides which chip is preselected and the order of the ids sent to onPay.
    val pend = detail.faturasPendentes.sortedWith(PendingInvoiceDateComparator<PendingInvoice>())
    // The selection holds invoice ids. With no pending invoices it starts empty, and the confirm
    // button stays disabled.
    var selected by remember { mutableStateOf(listOfNotNull(pend.firstOrNull()?.id).toSet()) }
    // O valor sugerido é o total devido (valor + juros) das marcadas; o usuário pode ajustá-lo.
    var valor by remember { mutableDoubleStateOf(pend.firstOrNull()?.totalDevido ?: 0.0) }
    // Date and method start as today and "pix" each time the sheet opens.
    var date by remember { mutableStateOf(Dates.today()) }
    var metodo by remember { mutableStateOf("pix") }
    // skipPartiallyExpanded opens the sheet fully, so the confirm button is visible without
    // dragging.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = c.surface) {
        // The column scrolls on short screens, and the navigation-bar padding keeps the last
        // button clear of the system bar.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding().padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Dar baixa", color = c.text, style = MaterialTheme.typography.titleLarge)
            Text(
                "A baixa é FIFO: as faturas mais antigas são quitadas primeiro. Ajuste o valor recebido e o método.",
                color = c.text2, style = MaterialTheme.typography.bodySmall,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                pend.forEach { inv ->
                    val on = inv.id in selected
                    H6Chip(
                        "${Dates.short(inv.dataVencimento)} · ${if (hidden) "•••" else Money.format(inv.totalDevido)}", on,
                        {
                            // Tapping a chip adds its id to the selection or removes it.
                            selected = if (on) selected - inv.id else selected + inv.id
                            // Every toggle recomputes the suggested amount from the selected
                            // invoices and overwrites any amount typed before. For example, two
                            // selected invoices owing 100.00 and 12.50 give 112.50. Unselecting
                            // all of them gives 0.0, because sumOf over an empty list is zero.
                            valor = pend.filter { it.id in selected }.sumOf { it.totalDevido }
                        },
                    )
                }
            }
            // Whatever the user types here is sent as is, even if it differs from the selected
            // total.
            MoneyTextField(valor, { valor = it }, "Valor recebido")
            DateField("Data do pagamento", date, { date = it })
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // These are the method codes sent to the API. metodoLabel supplies only the text
                // shown on each chip.
                listOf("pix", "cartao", "boleto", "transferencia", "especie", "outro").forEach { m ->
                    H6Chip(metodoLabel(m), metodo == m, { metodo = m })
                }
            }
            // The ids follow the sorted pend order, not the order they were tapped. The date goes
            // out as the string from Dates.iso.
            GradientButton(
                "Confirmar baixa",
                onClick = { onPay(pend.filter { it.id in selected }.map { it.id }, Dates.iso(date), metodo, valor) },
                modifier = Modifier.fillMaxWidth(),
                enabled = selected.isNotEmpty(),
                brush = H6Gradients.success,
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}

/** Folha de fatura: edita/exclui uma pendente ([inv]) ou cria uma avulsa num serviço ([serviceId]). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun InvoiceSheet(
    inv: PendingInvoice?,
    detail: ClientDetail,
    serviceId: MutableState<String>?,
    onDismiss: () -> Unit,
    onSave: (LocalDate, Double, String) -> Unit,
    onDelete: (() -> Unit)? = null,
) {
    val c = H6Theme.colors
    // When editing, the date comes from the invoice's parsed due date. A new invoice starts on
    // today.
    var date by remember { mutableStateOf(inv?.let { Dates.parse(it.dataVencimento) } ?: Dates.today()) }
    // The starting amount is the invoice's value when editing. Otherwise it is the first service's
    // base value, and 0.0 when there are no services. Picking another service chip doesn't change
    // it.
    var valor by remember { mutableDoubleStateOf(inv?.valor ?: detail.servicos.firstOrNull()?.valorBase ?: 0.0) }
    var obs by remember { mutableStateOf(inv?.observacao.orEmpty()) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = c.surface) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding().padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(if (inv == null) "Nova fatura avulsa" else "Editar fatura", color = c.text, style = MaterialTheme.typography.titleLarge)
            // The service chips appear only on the create path (a non-null serviceId) and only if
            // the client has services to pick from.
            if (serviceId != null && detail.servicos.isNotEmpty()) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The chip writes straight into the caller's state holder, so the create
                    // action sees the chosen service without it passing through onSave.
                    detail.servicos.forEach { s -> H6Chip(s.servicos, serviceId.value == s.id, { serviceId.value = s.id }) }
                }
            }
            DateField("Vencimento", date, { date = it })
            MoneyTextField(valor, { valor = it }, "Valor")
            H6TextField(obs, { obs = it }, "Observação")
            // Saving only hands back the current values. The sheet stays open until the caller
            // clears its flag.
            GradientButton(if (inv == null) "Criar fatura" else "Salvar fatura", onClick = { onSave(date, valor, obs) }, modifier = Modifier.fillMaxWidth())
            // Only the edit path passes onDelete, so a new invoice has no delete button.
            if (onDelete != null) {
                SoftButton("Excluir fatura", onClick = onDelete, modifier = Modifier.fillMaxWidth(), icon = Icons.Rounded.Delete, color = c.danger)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/** Folha de serviço: novo ([editing] null, com 1º vencimento) ou edição (aplicar às pendentes, excluir). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ServiceSheet(
    editing: Service?,
    onDismiss: () -> Unit,
    onSave: (ServiceForm) -> Unit,
    onDelete: (() -> Unit)?,
) {
    val c = H6Theme.colors
    // The form is built from the service being edited, or left blank for a new one. Because the
    // sheet leaves composition when closed, it is rebuilt on every open.
    var form by remember { mutableStateOf(editing?.let { ServiceForm.from(it) } ?: ServiceForm()) }
    var error by remember { mutableStateOf<String?>(null) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = c.surface) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding().padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(if (editing == null) "Novo serviço" else "Editar serviço", color = c.text, style = MaterialTheme.typography.titleLarge)
            // The first-due-date field is shown only for a new service. The apply-to-pending
            // option is shown only when editing.
            ServiceFormFields(form, { form = it }, showFirstDate = editing == null, showApplyPending = editing != null)
            error?.let { Text(it, color = c.danger, style = MaterialTheme.typography.bodyMedium) }
            // validate returns an error message, or null when the form is valid. onSave runs only
            // on null, and otherwise the message appears above the button and the sheet stays
            // open.
            GradientButton(
                if (editing == null) "Adicionar serviço" else "Salvar serviço",
                onClick = { error = form.validate(); if (error == null) onSave(form) },
                modifier = Modifier.fillMaxWidth(),
            )
            // onDelete is null for a new service, so the delete button appears only in edit mode.
            if (onDelete != null) {
                SoftButton("Excluir serviço", onClick = onDelete, modifier = Modifier.fillMaxWidth(), icon = Icons.Rounded.Delete, color = c.danger)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}
