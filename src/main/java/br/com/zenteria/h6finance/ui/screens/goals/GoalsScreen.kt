/*
 * Shows the user's goals in a lazy list and runs three modal flows from it: a create/edit sheet, a
 * deposit/withdrawal sheet and a delete confirmation. GoalsScreen keeps a create flag plus one
 * nullable Goal state per flow, passes the three Goal states to every GoalCardContent, and shows a
 * sheet or dialog below the list whenever its state is set. The sheets only collect input and
 * return it through callbacks. GoalsScreen then calls the view model's save, deposit or delete in
 * a coroutine, shows a toast for the ApiResult, and clears the state only on success.
 */
package br.com.zenteria.h6finance.ui.screens.goals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Savings
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.Goal
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.components.DateField
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.MoneyTextField
import br.com.zenteria.h6finance.ui.components.PillSegmented
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.components.ToastKind
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.screens.transactions.ConfirmDeleteDialog
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.hexColor
import kotlinx.coroutines.launch

/** Metas (caixinhas): lista de [GoalCardContent], criação/edição, aporte/retirada e exclusão. */
@Composable
fun GoalsScreen(nav: NavController) {
    val container = LocalAppContainer.current
    // viewModel returns the instance already stored for this screen's owner, so the factory builds
    // GoalsViewModel with the container only the first time. The same instance then survives
    // recomposition.
    val vm: GoalsViewModel = viewModel(factory = viewModelFactory { initializer { GoalsViewModel(container) } })
    val state by vm.state.collectAsStateWithLifecycle()
    val c = H6Theme.colors
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    // Creating has no goal to carry, so a plain flag is enough; editing, depositing and deleting
    // need their target goal and use Goal? states instead.
    var creating by remember { mutableStateOf(false) }
    // Os botões do cartão gravam a meta num destes estados.
    val depositing = remember { mutableStateOf<Goal?>(null) }
    // For each of these states, null keeps the matching sheet or dialog closed. The MutableState
    // object itself, not its value, goes to each card so the card can write into it.
    val editing = remember { mutableStateOf<Goal?>(null) }
    val deleting = remember { mutableStateOf<Goal?>(null) }

    Column(Modifier.fillMaxSize()) {
        H6TopBar(
            "Metas",
            onBack = { nav.popBackStack() },
            actions = { IconButton(onClick = { creating = true }) { Icon(Icons.Rounded.Add, "Nova meta", tint = c.text) } },
        )
        // LoadableContent is handed the list state, vm.load() and SkeletonList() as lambdas, and
        // its content lambda receives the loaded goals. weight(1f) gives it the height left under
        // the top bar.
        LoadableContent(state, { vm.load() }, { SkeletonList() }, Modifier.weight(1f)) { goals ->
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 60.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // An empty list adds only this item, and its action opens the same create sheet as
                // the top bar's plus button; items below then adds nothing.
                if (goals.isEmpty()) item {
                    EmptyState(
                        "Nenhuma meta", "Crie uma meta e guarde dinheiro aos poucos.", Icons.Rounded.Savings,
                        actionLabel = "Nova meta", onAction = { creating = true },
                    )
                }
                // Goal ids are the item keys, so they must be unique within the list, since
                // LazyColumn rejects duplicate keys. Keying by id also keeps each card's item
                // state with its goal when others are added or removed.
                items(goals, key = { it.id }) { goal ->
                    GlassCard(Modifier.fillMaxWidth()) {
                        // hexColor turns goal.cor into a Color. Six hex digits become an opaque
                        // color and eight are read with their own alpha. Null, non-hex text or any
                        // other length falls back to the theme's primary color.
                        GoalCardContent(goal, hexColor(goal.cor, c.primary), c, depositing, editing, deleting)
                    }
                }
            }
        }
    }

    // One sheet serves both flows: it shows while the create flag is set or a goal is being
    // edited.
    if (creating || editing.value != null) {
        // The goal is captured when the sheet composes, so the save coroutine uses the goal the
        // sheet was opened for. When creating, target is null and vm.save receives a null id; when
        // editing, it receives that goal's id.
        val target = editing.value
        GoalSheet(
            initial = target,
            onDismiss = { creating = false; editing.value = null },
            onSave = { nome, alvo, data, cor, icone ->
                scope.launch {
                    // On success both states are cleared, which closes the sheet whichever way it
                    // was opened. On error only the toast appears, and the sheet stays open with
                    // the user's input.
                    when (val r = vm.save(target?.id, nome, alvo, data, cor, icone)) {
                        is ApiResult.Ok -> { toast.show("Meta salva"); creating = false; editing.value = null }
                        is ApiResult.Err -> toast.show(r.error.message, ToastKind.ERROR)
                    }
                }
            },
        )
    }
    // The deposit sheet exists only while a goal is set here; dismissing it or a successful call
    // sets the state back to null.
    depositing.value?.let { goal ->
        DepositSheet(
            goal = goal,
            onDismiss = { depositing.value = null },
            onConfirm = { valor, nota ->
                scope.launch {
                    when (val r = vm.deposit(goal.id, valor, nota)) {
                        is ApiResult.Ok -> {
                            // The sign of valor carries the operation because DepositSheet negates
                            // withdrawals. A withdrawal of 50 arrives here as -50.0 and gets the
                            // withdrawal toast.
                            toast.show(if (valor < 0) "Retirada registrada" else "Aporte registrado")
                            depositing.value = null
                        }
                        is ApiResult.Err -> toast.show(r.error.message, ToastKind.ERROR)
                    }
                }
            },
        )
    }
    // The confirmation dialog lives only while deleting holds a goal, and its message names that
    // goal.
    deleting.value?.let { goal ->
        ConfirmDeleteDialog(
            title = "Excluir meta?",
            message = "\"${goal.nome}\" e seus aportes serão removidos.",
            onDismiss = { deleting.value = null },
            onConfirm = {
                deleting.value = null
                scope.launch {
                    // The dialog is cleared before this call starts. A failed delete therefore
                    // shows only the error toast, and the user has to open the dialog again to
                    // retry.
                    when (val r = vm.delete(goal.id)) {
                        is ApiResult.Ok -> toast.show("Meta excluída")
                        is ApiResult.Err -> toast.show(r.error.message, ToastKind.ERROR)
                    }
                }
            },
        )
    }
}

/**
 * Form for creating a goal (initial null) or editing one. Its fields are seeded from initial once,
 * when the sheet enters composition; because GoalsScreen removes the sheet when it closes, each
 * opening starts from the goal's current values. onSave receives every field, with the date
 * replaced by null when the deadline switch is off.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GoalSheet(
    initial: Goal?,
    onDismiss: () -> Unit,
    onSave: (nome: String, alvo: Double, data: java.time.LocalDate?, cor: String, icone: String) -> Unit,
) {
    val c = H6Theme.colors
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var nome by remember { mutableStateOf(initial?.nome ?: "") }
    var alvo by remember { mutableDoubleStateOf(initial?.valorAlvo ?: 0.0) }
    // The deadline switch starts on only when the goal already has a dataAlvo.
    var comPrazo by remember { mutableStateOf(initial?.dataAlvo != null) }
    // When there is no dataAlvo, or Dates.parse returns null for it, the picker is seeded with a
    // date six months after today. That date is shown only after the switch is turned on and is
    // sent only while it stays on.
    var data by remember { mutableStateOf(Dates.parse(initial?.dataAlvo) ?: Dates.today().plusMonths(6)) }
    var cor by remember { mutableStateOf(initial?.cor ?: "#10B981") }
    var icone by remember { mutableStateOf(initial?.icone ?: "piggy-bank") }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheet, containerColor = c.surface) {
        // verticalScroll lets the form scroll when imePadding shrinks the space for the keyboard.
        // navigationBarsPadding keeps the buttons clear of the system navigation bar.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding().imePadding().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(if (initial == null) "Nova meta" else "Editar meta", color = c.text, style = MaterialTheme.typography.titleLarge)
            H6TextField(nome, { nome = it }, "Nome")
            MoneyTextField(alvo, { alvo = it }, "Valor alvo")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Definir prazo", color = c.text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                Switch(checked = comPrazo, onCheckedChange = { comPrazo = it })
            }
            if (comPrazo) DateField("Data alvo", data, { data = it })
            ColorIconPicker(cor, icone, { cor = it }, { icone = it })
            // Save stays disabled until the name has a non-blank character and the target is above
            // zero. onSave is therefore never called with a blank name or a zero or negative
            // target.
            GradientButton(
                "Salvar",
                onClick = { onSave(nome, alvo, if (comPrazo) data else null, cor, icone) },
                modifier = Modifier.fillMaxWidth(),
                enabled = nome.isNotBlank() && alvo > 0,
            )
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Cancelar", color = c.text2) }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/** Aporte (valor positivo) ou retirada (enviada como valor negativo), datado de hoje. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DepositSheet(goal: Goal, onDismiss: () -> Unit, onConfirm: (valor: Double, nota: String?) -> Unit) {
    val c = H6Theme.colors
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // tipo is the index of the selected pill in PillSegmented below, in the order of its labels.
    var tipo by remember { mutableIntStateOf(0) } // 0 guardar, 1 retirar
    var valor by remember { mutableDoubleStateOf(0.0) }
    var nota by remember { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheet, containerColor = c.surface) {
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Aporte em ${goal.nome}", color = c.text, style = MaterialTheme.typography.titleLarge)
            PillSegmented(listOf("Guardar", "Retirar"), tipo, { tipo = it }, colors = listOf(c.receber, c.pagar))
            // The amount field holds only the magnitude; the sign is decided by tipo when Confirm
            // is pressed.
            MoneyTextField(valor, { valor = it }, "Valor")
            H6TextField(nota, { nota = it }, "Nota (opcional)")
            // Confirm is enabled only for a positive amount, and the sign is applied on click.
            // With Retirar selected, 50.0 is sent as -50.0; with Guardar it is sent as 50.0.
            GradientButton(
                "Confirmar",
                onClick = { onConfirm(if (tipo == 1) -valor else valor, nota) },
                modifier = Modifier.fillMaxWidth(),
                enabled = valor > 0,
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}
