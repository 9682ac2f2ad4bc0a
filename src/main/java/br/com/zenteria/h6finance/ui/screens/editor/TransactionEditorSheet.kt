/*
 * Renders the modal bottom sheet that creates or edits a financial entry. Every form field reads
 * from and writes directly to an EditorModel, which is rebuilt when the request id changes. The
 * sheet-local flags scopeDialog, newCat and err live outside the model, so they are kept across
 * those rebuilds. Saving runs validate first, then either opens ScopeDialog for an entry that
 * belongs to a series or calls doSave directly. doSave launches the model's save on the
 * composition's coroutine scope and turns its ApiResult into a haptic, a toast, a dismissal, a
 * paywall route or an inline error. NumericKeypad is a private pad that passes its key labels to
 * the model's keypad handler.
 */
package br.com.zenteria.h6finance.ui.screens.editor

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Backspace
import androidx.compose.material.icons.rounded.Notes
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.ShortText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.cicloLabel
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.core.util.rememberHaptics
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.HelpButton
import br.com.zenteria.h6finance.ui.components.PillSegmented
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.components.ToastKind
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.guide.GuideAutoStart
import br.com.zenteria.h6finance.ui.guide.GuideOverlay
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.navigation.EditorRequest
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.screens.transactions.ScopeDialog
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText
import br.com.zenteria.h6finance.ui.components.DateShortcuts
import br.com.zenteria.h6finance.ui.components.DateField

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom-sheet para criar/editar um lançamento. O estado fica em [EditorModel]:
 * - [EditorModel.matchingSuggestions] fornece as sugestões de descrição.
 * - [EditorModel.previewText] descreve a recorrência antes de salvar.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun TransactionEditorSheet(
    request: EditorRequest,
    onDismiss: () -> Unit,
    onPaywall: (String) -> Unit,
    done: Set<String>,
) {
    val container = LocalAppContainer.current
    // This scope is tied to the sheet's composition and is handed to the model, to doSave and to
    // category creation. Any coroutine still running when the sheet leaves composition is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    // Recria o modelo quando o id do request muda (nova edição / novo).
    val model = androidx.compose.runtime.remember(request.id) {
        // Because the key is request.id, opening the sheet for another entry, or for a new one,
        // builds a fresh model. The local flags declared below are not keyed and keep their
        // values.
        EditorModel(container, request, scope)
    }
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-height
    // resting state.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val c = H6Theme.colors
    val toast = LocalToast.current
    val haptics = rememberHaptics()
    val guide = LocalGuide.current

    // scopeDialog shows the series-scope picker, newCat shows the new-category dialog, and err
    // holds the message printed above the save button. A null err prints nothing.
    var scopeDialog by remember { mutableStateOf(false) }
    var newCat by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    // Any tipo other than "entrada" counts as paying, so it gets the pagar colour. The colour
    // animates whenever the Pagar/Receber pill flips tipo.
    val accent by animateColorAsState(if (model.tipo == "entrada") c.receber else c.pagar, label = "editorAccent")

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheet, containerColor = c.surface) {
        // The tour id "novo" and host "sheet" match the HelpButton call and the GuideOverlay
        // below, so the automatic start and the manual start drive the same tour inside this
        // sheet.
        GuideAutoStart("novo", done, ready = true, host = "sheet")

        Box(Modifier.fillMaxWidth()) {
            // imePadding sits inside the scroll, so the lower fields can still be scrolled above
            // the keyboard. animateContentSize smooths the height change when the keypad,
            // suggestions, installment controls or notes appear or disappear.
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                    .navigationBarsPadding().imePadding()
                    .padding(horizontal = 20.dp)
                    .animateContentSize(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Cabeçalho com botão de tour.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (model.isEdit) "Editar lançamento" else "Novo lançamento",
                        color = c.text, style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.weight(1f),
                    )
                    // guide can be null. In that case the safe call makes the help button do
                    // nothing.
                    HelpButton(onClick = { guide?.start("novo", "sheet") })
                }

                // Tipo: pagar ou receber.
                PillSegmented(
                    options = listOf("Pagar", "Receber"),
                    selected = if (model.tipo == "entrada") 1 else 0,
                    onSelect = {
                        haptics.select()
                        model.tipo = if (it == 1) "entrada" else "saida"
                        model.categoriaId = null // força reescolher categoria do tipo certo
                    },
                    colors = listOf(c.pagar, c.receber),
                    modifier = Modifier.guideTarget("ed.tipo"),
                )

                // Hero do valor — papel reforçado por cor + rótulo (acessibilidade).
                Column(
                    Modifier
                        .fillMaxWidth()
                        .guideTarget("ed.valor")
                        .clip(RoundedCornerShape(20.dp))
                        .background(accent.copy(alpha = 0.1f))
                        .clickable { model.keypadOpen = !model.keypadOpen }
                        .padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The label and the accent colour both follow tipo, so the role of the amount
                    // is shown by text as well as by colour.
                    Text(
                        if (model.tipo == "entrada") "Valor a receber" else "Valor a pagar",
                        color = c.text2, style = MaterialTheme.typography.labelMedium,
                    )
                    // The whole coloured column is the tap target that toggles the keypad. This
                    // Text only displays model.valor, which changes through model.keypad.
                    Text(
                        Money.format(model.valor),
                        style = MoneyText.keypad, color = accent,
                        modifier = Modifier.semantics {
                            // The spoken description repeats the formatted amount and adds the tap
                            // hint, because the visible text carries no hint of its own.
                            contentDescription =
                                "Valor: ${Money.format(model.valor)}. Toque para editar."
                        },
                    )
                }

                // Teclado numérico — alternativa pad ao campo de valor.
                AnimatedVisibility(visible = model.keypadOpen) {
                    // Each key sends its literal label, "⌫" included, to keypad after a haptic
                    // tick. Closing the keypad is left to OK or to typing in the description.
                    NumericKeypad(
                        onKey = { haptics.select(); model.keypad(it) },
                        onDone = { model.keypadOpen = false },
                        accent = accent,
                    )
                }

                // Descrição — sugestões inline (suggestion chips abaixo do campo).
                Column(Modifier.guideTarget("ed.desc"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The field always shows model.descricao, so a description set by
                    // applySuggestion appears here on the next recomposition.
                    H6TextField(
                        value = model.descricao, onValueChange = { model.descricao = it; model.keypadOpen = false },
                        label = "Descrição", leadingIcon = Icons.Rounded.ShortText,
                    )
                    // matchingSuggestions runs on every recomposition of this column, so the chips
                    // follow the description as it is typed.
                    val sugs = model.matchingSuggestions()
                    // Suggestions are hidden while editing an existing entry, even when matches
                    // exist.
                    if (sugs.isNotEmpty() && !model.isEdit) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Rounded.AutoAwesome,
                                null, tint = c.primary, modifier = Modifier.size(14.dp),
                            )
                            Spacer(Modifier.width(4.dp))
                            Text("Sugestões",
                                color = c.text2, style = MaterialTheme.typography.labelMedium)
                        }
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Every chip is drawn unselected and works as a one-shot action:
                            // tapping it hands the whole suggestion to applySuggestion.
                            sugs.forEach { s ->
                                H6Chip(s.descricao, selected = false, onClick = {
                                    haptics.select(); model.applySuggestion(s)
                                }, color = accent)
                            }
                        }
                    }
                }

                // Categoria.
                Text("Categoria", color = c.text2, style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only categories whose tipo matches the current tipo are offered. Switching
                    // the Pagar/Receber pill clears categoriaId, so no hidden selection from the
                    // other type is carried over.
                    model.categorias.filter { it.tipo == model.tipo }.forEach { cat ->
                        H6Chip(cat.nome, selected = model.categoriaId == cat.id,
                            onClick = { model.categoriaId = cat.id }, color = accent)
                    }
                    // This chip only opens the new-category dialog. It uses the chip's default
                    // colour instead of the accent.
                    H6Chip("+ Nova", false, onClick = { newCat = true })
                }

                // Data e status (realizado ou previsto).
                Column(Modifier.guideTarget("ed.date"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Data", color = c.text2, style = MaterialTheme.typography.labelLarge)
                    // Both the shortcuts and the date field reset statusManual to null on any date
                    // change. A manual paid or unpaid choice is therefore dropped, and the caption
                    // below returns to "Automático pela data".
                    DateShortcuts(
                        selected = model.date,
                        onPick = { model.date = it; model.statusManual = null },
                    )
                    // The field label follows model.realizada, so it reads as either the date the
                    // entry happened or the date it is expected.
                    DateField(
                        if (model.realizada) "Data em que aconteceu" else "Data prevista",
                        model.date,
                        onChange = { model.date = it; model.statusManual = null },
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(if (model.tipo == "entrada") "Já foi recebido" else "Já foi pago",
                                 color = c.text, style = MaterialTheme.typography.bodyMedium)
                            // The caption is chosen only by whether statusManual is null. It says
                            // nothing about the switch's position.
                            Text(if (model.statusManual == null) "Automático pela data"
                                 else "Definido manualmente",
                                 color = c.text2, style = MaterialTheme.typography.bodySmall)
                        }
                        // The switch never writes realizada itself. It stores the user's choice in
                        // statusManual, and its checked state is read back from model.realizada.
                        Switch(
                            checked = model.realizada,
                            onCheckedChange = { model.statusManual = it },
                            colors = SwitchDefaults.colors(checkedTrackColor = c.success),
                        )
                    }
                }

                // Repetir.
                Column(Modifier.guideTarget("ed.repeat"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Repetir", color = c.text2, style = MaterialTheme.typography.labelLarge)
                    // When editing, the repetition settings are only described here and cannot be
                    // changed. The single-or-future choice is made later, in ScopeDialog, at save
                    // time.
                    if (model.isEdit) {
                        // editing is copied to a local so the null check covers isSerie. For the
                        // label, parcelaInfo is used first, and the periodicity cycle label only
                        // when it is null.
                        val editing = model.editing
                        Text(
                            if (editing != null && editing.isSerie)
                                "Faz parte de uma série (${model.editing?.parcelaInfo ?: cicloLabel(model.periodicidade)}). Ao salvar você escolhe: só este ou este e os próximos."
                            else "Lançamento único.",
                            color = c.text2, style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Each periodicity chip writes its raw value. Picking "unica" hides
                            // every recurrence control and the preview below.
                            model.periodicidades.forEach { p ->
                                H6Chip(cicloLabel(p), selected = model.periodicidade == p,
                                    onClick = { model.periodicidade = p }, color = accent)
                            }
                        }
                        if (model.periodicidade != "unica") {
                            // Only "parcelado" selects the second pill. Any other tipoRecorrencia
                            // value shows "Fixo (60x)" as selected.
                            PillSegmented(
                                options = listOf("Fixo (60x)", "Parcelado"),
                                selected = if (model.tipoRecorrencia == "parcelado") 1 else 0,
                                onSelect = { model.tipoRecorrencia = if (it == 1) "parcelado" else "fixo" },
                                colors = listOf(accent, accent),
                                height = 38.dp,
                            )
                            if (model.tipoRecorrencia == "parcelado") {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("Parcelas", color = c.text, style = MaterialTheme.typography.bodyMedium,
                                         modifier = Modifier.weight(1f))
                                    // The count cannot drop below 2. For example, tapping minus at
                                    // 2 computes 1, which is coerced back to 2.
                                    IconButton(onClick = { model.qtdParcelas = (model.qtdParcelas - 1).coerceAtLeast(2) }) {
                                        Icon(Icons.Rounded.Remove, null, tint = c.text)
                                    }
                                    Text(model.qtdParcelas.toString(), color = c.text, style = MoneyText.big,
                                         modifier = Modifier.width(56.dp), textAlign = TextAlign.Center)
                                    // The count is capped at 120. For example, tapping plus at 120
                                    // computes 121, which is coerced back to 120.
                                    IconButton(onClick = { model.qtdParcelas = (model.qtdParcelas + 1).coerceAtMost(120) }) {
                                        Icon(Icons.Rounded.Add, null, tint = c.text)
                                    }
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                                    // Both chips write modoValor. When modoValor is neither
                                    // "parcela" nor "total", neither chip shows as selected.
                                    H6Chip("Valor da parcela", selected = model.modoValor == "parcela",
                                           onClick = { model.modoValor = "parcela" }, color = accent)
                                    H6Chip("Valor total (dividir)", selected = model.modoValor == "total",
                                           onClick = { model.modoValor = "total" }, color = accent)
                                }
                            }
                            // Preview da recorrência antes de salvar.
                            val preview = model.previewText()
                            // The preview is only asked for on new entries whose periodicity is
                            // not "unica". A null preview draws nothing.
                            if (preview != null) {
                                Text(preview,
                                     color = accent,
                                     style = MaterialTheme.typography.bodyMedium,
                                     fontWeight = FontWeight.SemiBold,
                                     modifier = Modifier.fillMaxWidth()
                                        .clip(H6Radius.chip)
                                        .background(accent.copy(alpha = 0.10f))
                                        .padding(10.dp))
                            }
                        }
                    }
                }

                // Conta.
                if (model.accounts.isNotEmpty()) {
                    // With no accounts the whole section is skipped, and contaId keeps whatever
                    // value the model holds.
                    Text("Conta", color = c.text2, style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        model.accounts.forEach { acc ->
                            H6Chip(acc.nome, selected = model.contaId == acc.id,
                                onClick = { model.contaId = acc.id }, color = c.primary)
                        }
                    }
                }

                // Observações (expande sob demanda).
                if (model.showNotes) {
                    // Once showNotes is true, the sheet has no control that collapses the notes
                    // field again.
                    H6TextField(value = model.notas, onValueChange = { model.notas = it },
                        label = "Observação", singleLine = false, minLines = 2, leadingIcon = Icons.Rounded.Notes)
                } else {
                    TextButton(onClick = { model.showNotes = true }) {
                        Text("Adicionar observação", color = c.text2)
                    }
                }

                // err is replaced on a failed validate, cleared just before each save attempt, and
                // set by doSave for non-paywall errors.
                err?.let { Text(it, color = c.danger, style = MaterialTheme.typography.bodyMedium) }

                // The click runs validate first. A non-null message rejects with a haptic and
                // shows the message without saving. Otherwise a series edit goes through the scope
                // dialog, and everything else saves at once.
                GradientButton(
                    text = if (model.isEdit) "Salvar alterações" else "Salvar",
                    onClick = {
                        val msg = model.validate()
                        if (msg != null) { haptics.reject(); err = msg; return@GradientButton }
                        err = null
                        if (model.isEdit && model.editing?.isSerie == true) {
                            // For a series member the save waits for ScopeDialog, which calls
                            // doSave with the scope the user picked.
                            scopeDialog = true
                        } else {
                            // A null scopeName is passed for new entries and for edits outside a
                            // series.
                            doSave(scope, model, haptics, toast, onDismiss, onPaywall, { err = it }, null)
                        }
                    },
                    loading = model.saving,
                    brush = if (model.tipo == "entrada") H6Gradients.receber
                            else H6Gradients.pagar,
                    modifier = Modifier.fillMaxWidth().guideTarget("ed.save"),
                )
                // Bottom spacing keeps the save button clear of the sheet's lower edge when
                // scrolled to the end.
                Spacer(Modifier.height(16.dp))
            }

            // The overlay is drawn after the Column inside the same Box, so it is layered over the
            // form.
            if (guide != null) GuideOverlay(guide, host = "sheet")
        }
    }

    if (scopeDialog) {
        // The dialog is drawn outside the sheet's content. Picking an option closes it first, then
        // forwards the chosen scope s to doSave. Dismissing it saves nothing.
        ScopeDialog(
            title = "Lançamento recorrente",
            message = "Este registro faz parte de uma série. O que deseja alterar?",
            singleLabel = "Somente esta ocorrência",
            futureLabel = "Esta e todas as previstas seguintes",
            onDismiss = { scopeDialog = false },
            onPick = { s -> scopeDialog = false; doSave(scope, model, haptics, toast, onDismiss, onPaywall, { err = it }, s) },
        )
    }

    if (newCat) {
        // nome is remembered inside the if, so it is discarded when the dialog closes and starts
        // empty each time it opens.
        var nome by remember { mutableStateOf("") }
        // A blank name makes "Criar" do nothing. A non-blank name is sent to createCategory, a
        // failure shows an error toast, and newCat is reset in both cases.
        AlertDialog(
            onDismissRequest = { newCat = false },
            confirmButton = {
                TextButton(onClick = {
                    if (nome.isNotBlank()) scope.launch {
                        // The dialog closes only after createCategory returns, so it stays up while
                        // the category is being created.
                        if (!model.createCategory(nome)) toast.error("Não foi possível criar a categoria."); newCat = false
                    }
                }) { Text("Criar") }
            },
            dismissButton = { TextButton(onClick = { newCat = false }) { Text("Cancelar") } },
            title = { Text("Nova categoria") },
            text = { H6TextField(value = nome, onValueChange = { nome = it }, label = "Nome da categoria") },
            containerColor = c.surface,
        )
    }
}

/** Teclado numérico simples: dígitos, 00 e backspace. Injeta via [onKey]. */
@Composable
private fun NumericKeypad(onKey: (String) -> Unit, onDone: () -> Unit, accent: Color) {
    val c = H6Theme.colors
    // Each label is both the text drawn on its key and the string sent through onKey. That gives
    // four rows of three keys, with "00" and "⌫" in the last row.
    val keys = listOf(
        listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"),
        listOf("00", "0", "⌫"),
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        keys.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // weight(1f) gives the three keys of each row equal widths.
                row.forEach { k ->
                    Box(
                        Modifier
                            .weight(1f)
                            .height(52.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(c.surface2)
                            .clickable { onKey(k) }
                            .semantics { contentDescription = if (k == "⌫") "Apagar" else k },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The backspace key shows an icon with no description of its own. The
                        // Box's semantics provide "Apagar" instead.
                        if (k == "⌫") Icon(Icons.Rounded.Backspace, null, tint = c.text)
                        else Text(k, color = c.text, style = MaterialTheme.typography.titleLarge,
                                  fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        HorizontalDivider(color = c.border)
        // OK only calls onDone and sends nothing through onKey.
        TextButton(onClick = onDone, modifier = Modifier.align(Alignment.End)) {
            Text("OK", color = accent, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Shared by the save button and ScopeDialog. scopeName is null for a plain save and carries the
 * picked option for a series edit.
 */
private fun doSave(
    scope: CoroutineScope,
    model: EditorModel,
    haptics: Haptics,
    toast: ToastController,
    onDismiss: () -> Unit,
    onPaywall: (String) -> Unit,
    setErr: (String?) -> Unit,
    scopeName: String?,
) {
    scope.launch {
        // The call suspends until save returns. Both branches of ApiResult are handled, so every
        // result produces a haptic.
        when (val r = model.save(scopeName)) {
            is ApiResult.Ok -> {
                haptics.confirm()
                // The message depends on isEdit, so it tells an update apart from a new entry.
                toast.success(if (model.isEdit) "Lançamento atualizado" else "Lançamento salvo")
                // The sheet is dismissed only on success. On any error it stays open with the
                // user's input intact.
                onDismiss()
            }
            is ApiResult.Err -> {
                haptics.reject()
                // Errors that require the paid plan go to a warning toast and the paywall route
                // instead of the inline err text. All other errors are shown inline.
                if (r.error.isProRequired()) {
                    toast.show(r.error.message, ToastKind.WARNING)
                    // A reached limit routes to "limite_" followed by limitTipo, falling back to
                    // tipo. For example, a null limitTipo with tipo "saida" gives "limite_saida".
                    // Any other paid-plan error routes to "pro".
                    onPaywall(if (r.error.isLimitReached()) "limite_${r.error.limitTipo ?: model.tipo}" else "pro")
                } else setErr(r.error.message)
            }
        }
    }
}
