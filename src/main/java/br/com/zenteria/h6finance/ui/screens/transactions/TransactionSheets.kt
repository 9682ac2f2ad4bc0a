/*
 * Provides the bottom sheets and dialogs for acting on one transaction. None of them changes data:
 * every choice leaves through the lambdas passed in, and the caller decides when to stop showing
 * each one. ConfirmTransactionSheet keeps an editable date and amount in local state and hands
 * them back as an ISO date string plus a Double. TransactionActionsSheet only routes taps to
 * callbacks, offering a different set of rows depending on the item's flags. ScopeDialog reports
 * its choice as a plain string, and ConfirmDeleteDialog asks a yes-or-no question.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Undo
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.components.CategoryIcon
import br.com.zenteria.h6finance.ui.components.DateField
import br.com.zenteria.h6finance.ui.components.DateShortcuts
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.components.ListRow
import br.com.zenteria.h6finance.ui.components.MoneyTextField
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Theme

/**
 * Modais/sheets de transações.
 */

/** Confirma (baixa) real (data efetiva + valor). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConfirmTransactionSheet(
    t: Transaction,
    onDismiss: () -> Unit,
    onConfirm: (dataAconteceu: String, valor: Double) -> Unit,
) {
    val c = H6Theme.colors
    // With skipPartiallyExpanded set, the sheet opens straight to full height instead of stopping
    // halfway, so the confirm button is visible at once.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // If dataTransacao cannot be parsed, the parse result is null and today is used instead, so
    // previsto is never null; the header then shows today as the planned date.
    val previsto = Dates.parse(t.dataTransacao) ?: Dates.today()
    // Padrão = data prevista, limitada a hoje.
    var date by remember { mutableStateOf(if (previsto.isAfter(Dates.today())) Dates.today() else previsto) }
    // Starts from the planned amount. The state is remembered without keys, so it is not reset if
    // a different t is passed while the sheet stays composed.
    var valor by remember { mutableDoubleStateOf(t.valor) }
    // Only ever set to true in this function and never back to false, so after one tap the button
    // keeps showing loading until the sheet leaves composition.
    var submitting by remember { mutableStateOf(false) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = state, containerColor = c.surface) {
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(if (t.isEntrada) "Confirmar recebimento" else "Confirmar pagamento",
                style = MaterialTheme.typography.titleLarge, color = c.text)
            Row(verticalAlignment = Alignment.CenterVertically) {
                CategoryIcon(t.categoriaIcone, t.categoriaCor, name = t.categoriaNome, size = 36.dp)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(t.descricao, style = MaterialTheme.typography.bodyLarge, color = c.text)
                    // Shows the original t.valor, not the edited valor, so the user can compare
                    // the planned figure with what they type below.
                    Text("Previsto para ${Dates.br(previsto)} · ${Money.format(t.valor)}",
                        style = MaterialTheme.typography.bodySmall, color = c.text2)
                }
            }
            Text("Data em que aconteceu", style = MaterialTheme.typography.labelLarge, color = c.text2)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                DateShortcuts(selected = date, onPick = { date = it })
                // Selected only when date equals previsto exactly. Example: if the planned date is
                // ten days ahead, the default date is today and this chip starts unselected;
                // tapping it sets the future date and bypasses the today limit applied above.
                H6Chip(label = "Data prevista", selected = date == previsto,
                    onClick = { date = previsto })
            }
            // Shortcuts, chip and field all write the same date state, so whichever was used last
            // wins.
            DateField(label = "Data", date = date, onChange = { date = it })
            MoneyTextField(value = valor, onChange = { valor = it }, label = "Valor efetivo")
            // Enabled only while valor > 0, so a zero or negative amount cannot be confirmed.
            GradientButton(
                text = "Confirmar",
                onClick = { submitting = true; onConfirm(Dates.iso(date), valor) },
                modifier = Modifier.fillMaxWidth(),
                enabled = valor > 0,
                loading = submitting,
                brush = H6Gradients.forTipo(t.tipo),
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

/** Ações de uma linha: Editar / Confirmar ↔ Voltar p/ previsto / Duplicar / Excluir. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionActionsSheet(
    t: Transaction,
    onDismiss: () -> Unit,
    onEdit: () -> Unit,
    onConfirm: () -> Unit,
    onRevert: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
    onOpenClient: () -> Unit,
) {
    val c = H6Theme.colors
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = state, containerColor = c.surface) {
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding()
                .padding(horizontal = 12.dp, vertical = 4.dp),
        ) {
            Text(t.descricao, style = MaterialTheme.typography.titleMedium, color = c.text,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
            // Read-only or Gestão items get only the note and a link. Their edit, confirm, revert,
            // duplicate and delete callbacks cannot be reached from this sheet.
            if (t.readonly || t.isGestao) {
                Text("Este item vem da Gestão de Clientes. A baixa é feita lá.",
                    style = MaterialTheme.typography.bodySmall, color = c.text2,
                    modifier = Modifier.padding(horizontal = 12.dp))
                ListRow(title = "Abrir na Gestão de Clientes", icon = Icons.Rounded.Group,
                    tint = c.receber, onClick = onOpenClient)
            } else {
                ListRow(title = "Editar", icon = Icons.Rounded.Edit, onClick = onEdit)
                // isRealizada chooses between reverting and confirming, so only one of onRevert
                // and onConfirm is offered for a given item.
                if (t.isRealizada) {
                    ListRow(title = "Voltar para previsto", icon = Icons.Rounded.Undo,
                        tint = c.warning, onClick = onRevert)
                } else {
                    ListRow(
                        title = if (t.isEntrada) "Confirmar recebimento" else "Confirmar pagamento",
                        icon = Icons.Rounded.CheckCircle, tint = c.success, onClick = onConfirm)
                }
                ListRow(title = "Duplicar", icon = Icons.Rounded.ContentCopy, onClick = onDuplicate)
                // Calls onDelete directly; this sheet itself asks for no confirmation.
                ListRow(title = "Excluir", icon = Icons.Rounded.Delete, tint = c.danger,
                    titleColor = c.danger, onClick = onDelete)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Pergunta o escopo (single x future).
 */
@Composable
fun ScopeDialog(
    title: String,
    message: String,
    singleLabel: String = "Apenas este",
    futureLabel: String = "Este e os próximos",
    onDismiss: () -> Unit,
    onPick: (scope: String) -> Unit,
) {
    // Tapping outside or on Cancelar calls onDismiss, so onPick fires only for one of the two
    // scope buttons.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                // The literals "single" and "future" are the whole result contract, and callers
                // must compare against these exact strings.
                TextButton(onClick = { onPick("single") }) { Text(singleLabel) }
                TextButton(onClick = { onPick("future") }) { Text(futureLabel) }
                TextButton(onClick = onDismiss) { Text("Cancelar") }
            }
        },
        containerColor = H6Theme.colors.surface,
    )
}

/**
 * Shows a two-button confirmation whose confirm button calls onConfirm without dismissing the
 * dialog, so the caller must hide it; confirmLabel lets the same dialog serve actions other than
 * deleting.
 */
@Composable
fun ConfirmDeleteDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmLabel: String = "Excluir",
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        containerColor = H6Theme.colors.surface,
    )
}
