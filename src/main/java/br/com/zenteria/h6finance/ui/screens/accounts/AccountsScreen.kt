/*
 * Renders the accounts screen: a list of accounts with their current balances, plus create, edit
 * and delete. When the entitlement capability is off, it shows only a top bar and an unavailable
 * notice, and returns before the view model exists. Otherwise three local flags (creating,
 * editing, deleting) decide which overlay is shown: the add button and the empty-state action open
 * a blank sheet, tapping a card opens it prefilled, and the sheet's delete hands off to a
 * confirmation dialog. Saves and deletes are launched in the screen's coroutine scope against
 * AccountsViewModel, and errors surface as toasts.
 */
package br.com.zenteria.h6finance.ui.screens.accounts

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.model.Account
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.MoneyTextField
import br.com.zenteria.h6finance.ui.components.ToastKind
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.screens.goals.ColorIconPicker
import br.com.zenteria.h6finance.ui.screens.goals.iconFor
import br.com.zenteria.h6finance.ui.screens.transactions.ConfirmDeleteDialog
import br.com.zenteria.h6finance.ui.theme.H6Theme
import kotlinx.coroutines.launch

/**
 * Pairs of stored type key and display label. The key is what the sheet sends as tipo, and the
 * list order is the chip order. The sheet's default "corrente" matches the first entry.
 */
internal val accountTypes = listOf(
    "corrente" to "Conta corrente",
    "poupanca" to "Poupança",
    "carteira" to "Carteira",
    "cartao" to "Cartão",
    "investimento" to "Investimento",
    "outro" to "Outro",
)

/** Contas/carteiras: lista + CRUD. Só com a capacidade `accounts`. */
@Composable
fun AccountsScreen(nav: NavController, boot: Bootstrap) {
    val c = H6Theme.colors
    // Feature cortada por capacidade.
    if (!boot.entitlements.capabilities.accounts) {
        Column(Modifier.fillMaxSize()) {
            H6TopBar("Contas", onBack = { nav.popBackStack() })
            EmptyState("Indisponível", "Contas e carteiras não estão disponíveis para esta conta.", Icons.Rounded.AccountBalanceWallet)
        }
        return
    }
    val container = LocalAppContainer.current
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // initializer and container lookup only run when none exists yet.
    val vm: AccountsViewModel = viewModel(factory = viewModelFactory { initializer { AccountsViewModel(container) } })
    // Collection pauses while the lifecycle is below STARTED, and the last value is kept.
    val state by vm.state.collectAsStateWithLifecycle()
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    // editing non-null opens the sheet for that account, creating true opens a blank sheet, and
    // deleting non-null shows the confirmation dialog.
    var editing by remember { mutableStateOf<Account?>(null) }
    var creating by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf<Account?>(null) }

    Column(Modifier.fillMaxSize()) {
        H6TopBar(
            "Contas e carteiras",
            onBack = { nav.popBackStack() },
            actions = { IconButton(onClick = { creating = true }) { Icon(Icons.Rounded.Add, "Nova", tint = c.text) } },
        )
        // Passed the load state, a retry that calls vm.load(), a centered spinner and weight(1f),
        // so the content fills the space under the top bar; the trailing lambda receives the
        // loaded account list.
        LoadableContent(
            state,
            { vm.load() },
            { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } },
            Modifier.weight(1f),
        ) { accounts ->
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 60.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // With an empty list, the empty state hides its action while the create sheet is
                // already open; the header row appears only when there is at least one account.
                if (accounts.isEmpty()) item { EmptyState("Nenhuma conta", "Crie a primeira conta ou carteira.", Icons.Rounded.AccountBalanceWallet, actionLabel = if (creating) null else "Nova conta", onAction = { creating = true }) }
                else item { Text("Saldos atuais", color = c.text, style = MaterialTheme.typography.labelLarge) }
                // Keying by id keeps each card's composition tied to its account when the list is
                // reloaded or reordered.
                items(accounts.size, key = { accounts[it].id }) { idx ->
                    val a = accounts[idx]
                    GlassCard(onClick = { editing = a }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // parseColor throws on a malformed string, so for example "#3B82F6"
                            // yields that blue while a value like "azul" falls back to the theme
                            // primary.
                            val col = runCatching { Color(AndroidColor.parseColor(a.cor)) }.getOrDefault(c.primary)
                            Box(
                                Modifier.size(36.dp).background(col.copy(alpha = 0.22f), CircleShape),
                                contentAlignment = Alignment.Center,
                            ) { Icon(iconFor(a.icone), null, tint = col, modifier = Modifier.size(20.dp)) }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(a.nome, color = c.text, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                                // Shows the raw stored key capitalized, so "poupanca" reads
                                // "Poupanca" rather than its accountTypes label, with a suffix for
                                // archived accounts.
                                Text(a.tipo.replaceFirstChar { it.uppercase() } + (if (a.arquivada) " · arquivada" else ""), color = c.textSubtle, style = MaterialTheme.typography.bodySmall)
                            }
                            // Only negative balances use the danger color; zero counts as
                            // non-negative.
                            Text(Money.format(a.saldoAtual), color = if (a.saldoAtual >= 0) c.text else c.danger, fontWeight = FontWeight.Bold, maxLines = 1)
                        }
                    }
                }
            }
        }
    }

    if (creating || editing != null) {
        // Snapshot of editing for this composition, so the save and delete lambdas keep the same
        // account even after editing is cleared.
        val target = editing
        AccountSheet(
            initial = target,
            onDismiss = { creating = false; editing = null },
            onDelete = if (target != null) ({ creating = false; editing = null; deleting = target }) else null,
            onSave = { nome, tipo, cor, icone, saldo, arquivada ->
                scope.launch {
                    if (target == null) {
                        // Creation always sends arquivada = false and a null id. On Ok only
                        // creating is cleared; on Err the sheet stays open with the user's input
                        // and a toast shows the message.
                        when (val r = vm.save(null, nome, tipo, cor, icone, saldo, false)) {
                            is ApiResult.Ok -> creating = false
                            is ApiResult.Err -> toast.show(r.error.message, ToastKind.ERROR)
                        }
                    } else {
                        // Update sends the snapshot's id, and on success closing the sheet means
                        // clearing editing.
                        when (val r = vm.save(target.id, nome, tipo, cor, icone, saldo, arquivada)) {
                            is ApiResult.Ok -> editing = null
                            is ApiResult.Err -> toast.show(r.error.message, ToastKind.ERROR)
                        }
                    }
                }
            },
        )
    }
    // onConfirm clears deleting first, so the dialog closes before the request finishes; only an
    // Err result produces feedback.
    deleting?.let { a ->
        ConfirmDeleteDialog(
            title = "Excluir conta?",
            message = "\"${a.nome}\" será removida. Os lançamentos ficam sem conta.",
            onDismiss = { deleting = null },
            onConfirm = {
                deleting = null
                scope.launch { (vm.delete(a.id) as? ApiResult.Err)?.let { toast.show(it.error.message, ToastKind.ERROR) } }
            },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun AccountSheet(
    initial: Account?,
    onDismiss: () -> Unit,
    onDelete: (() -> Unit)?,
    onSave: (nome: String, tipo: String, cor: String, icone: String, saldo: Double, arquivada: Boolean) -> Unit,
) {
    val c = H6Theme.colors
    // Opens straight to full height instead of stopping half-expanded.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var nome by remember { mutableStateOf(initial?.nome ?: "") }
    var tipo by remember { mutableStateOf(initial?.tipo ?: "corrente") }
    var cor by remember { mutableStateOf(initial?.cor ?: "#3B82F6") }
    var icone by remember { mutableStateOf(initial?.icone ?: "bank") }
    // The form edits saldoInicial, while the list shows saldoAtual, so the two can differ.
    var saldo by remember { mutableDoubleStateOf(initial?.saldoInicial ?: 0.0) }
    var arquivada by remember { mutableStateOf(initial?.arquivada ?: false) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheet, containerColor = c.surface) {
        // verticalScroll plus imePadding keeps the lower fields and buttons reachable while the
        // keyboard is up.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding().imePadding().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(if (initial == null) "Nova conta" else "Editar conta", color = c.text, style = MaterialTheme.typography.titleLarge)
            H6TextField(nome, { nome = it }, "Nome (ex.: Nubank, Carteira)")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip is selected only when tipo equals its key, so an account whose stored
                // type is not in accountTypes starts with no chip selected until one is picked.
                for ((v, l) in accountTypes) {
                    FilterChip(selected = tipo == v, onClick = { tipo = v }, label = { Text(l) })
                }
            }
            MoneyTextField(saldo, { saldo = it }, "Saldo inicial")
            ColorIconPicker(cor, icone, { cor = it }, { icone = it })
            // The archive switch exists only when editing; new accounts are always saved
            // unarchived by the caller.
            if (initial != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Arquivar conta", color = c.text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                    Switch(checked = arquivada, onCheckedChange = { arquivada = it })
                }
            }
            // Enabled once the name has a non-whitespace character; the values are passed as
            // typed, and the sheet does not close itself, leaving that to the caller on success.
            GradientButton(
                "Salvar",
                onClick = { onSave(nome, tipo, cor, icone, saldo, arquivada) },
                modifier = Modifier.fillMaxWidth(),
                enabled = nome.isNotBlank(),
            )
            // onDelete is non-null only for an existing account, so new accounts get no delete
            // button.
            if (onDelete != null) {
                TextButton(onClick = onDelete, modifier = Modifier.fillMaxWidth()) {
                    Text("Excluir conta", color = c.danger)
                }
            }
            // Trailing space so the last button is not flush with the sheet's bottom edge.
            Spacer(Modifier.height(12.dp))
        }
    }
}
