/*
 * Renders one transaction as a list row and wraps it with swipe gestures. statusOf derives a
 * status label and colour from whether the transaction is realized and from its date.
 * TransactionRow lays out the icon, description, subtitle, signed amount and that status.
 * SwipeTransactionRow puts TransactionRow inside a SwipeToDismissBox whose state never settles on
 * a dismissed value, so a swipe only fires the confirm or actions callback. The same callbacks are
 * exposed as custom accessibility actions, gated by the same canConfirm check used for the swipe
 * directions.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.rememberHaptics
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText

/** Status operacional da lista: Previsto · Vence hoje · Atrasado · Recebido/Pago. */
@Composable
fun statusOf(t: Transaction): Pair<String, Color> {
    val c = H6Theme.colors
    // If Dates.parse returns null, both date checks below are skipped and the result falls through
    // to "Previsto".
    val d = Dates.parse(t.dataTransacao)
    val today = Dates.today()
    return when {
        // The realized check comes first, so a paid transaction with a past date shows "Pago"
        // rather than "Atrasado".
        t.isRealizada -> (if (t.isEntrada) "Recebido" else "Pago") to c.success
        // A date before today gives "Atrasado", today gives "Vence hoje", and a later or
        // unparsable date gives "Previsto".
        d != null && d.isBefore(today) -> "Atrasado" to c.danger
        d != null && d == today -> "Vence hoje" to c.warning
        else -> "Previsto" to c.text2
    }
}

/** Registro de transação — categoria, data/status, valor, StatusPill. */
@Composable
fun TransactionRow(
    t: Transaction,
    modifier: Modifier = Modifier,
    hidden: Boolean = false,
    /** Mostra a data (curta) no subtítulo. */
    showDate: Boolean = false,
    /** Toque curto. Sem onClick nem onLongClick a linha não é clicável. */
    onClick: (() -> Unit)? = null,
    /** Toque longo. */
    onLongClick: (() -> Unit)? = null,
) {
    val c = H6Theme.colors
    val (status, statusColor) = statusOf(t)
    // This colour is also passed to CategoryIcon as its fallback, so the icon matches the amount
    // when the category has no colour of its own.
    val amountColor = if (t.isEntrada) c.receber else c.pagar

    // Subtítulo: serviços (Gestão) ou categoria + parcela + (opcional) data curta.
    val sub = buildList {
        // Gestão rows show their services, with fixed text when those are null; other rows show
        // the category name or "Sem categoria".
        add(if (t.isGestao) t.servicos ?: "Gestão de Clientes" else t.categoriaNome ?: "Sem categoria")
        // Installment info is added only when it is non-blank and not "Única". For example, "2/5"
        // turns the subtitle into "Mercado · 2/5".
        t.parcelaInfo?.takeIf { it.isNotBlank() && it != "Única" }?.let { add(it) }
        if (showDate) add(Dates.short(t.dataTransacao))
    }.joinToString(" · ")

    // combinedClickable is attached only when at least one callback exists. Its onClick wraps a
    // null-safe invoke, so a long-press-only row still accepts taps, but they do nothing.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .then(
                if (onClick == null && onLongClick == null) Modifier
                else Modifier.combinedClickable(onClick = { onClick?.invoke() }, onLongClick = onLongClick),
            )
            .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (t.isGestao) {
            IconBubble(icon = Icons.Rounded.Groups, tint = c.receber)
        } else {
            CategoryIcon(
                icon = t.categoriaIcone,
                colorHex = t.categoriaCor,
                name = t.categoriaNome,
                fallbackColor = amountColor,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column the leftover width, so the amount column on the right keeps
        // its natural size and long descriptions are cut off with an ellipsis.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = t.descricao,
                    style = MaterialTheme.typography.bodyLarge,
                    color = c.text,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // In Gestão rows the pill sits after the description, which takes only the space
                // left beside it.
                if (t.isGestao) {
                    Spacer(Modifier.width(6.dp))
                    StatusPill(text = "Gestão", tint = c.receber)
                }
            }
            Text(
                text = sub,
                style = MaterialTheme.typography.bodySmall,
                color = c.text2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // When hidden, the masked text replaces the whole amount, sign included. Otherwise
            // entries get "+ " and outflows get the "− " minus sign before the formatted value.
            val value = if (hidden) Money.masked()
            else (if (t.isEntrada) "+ " else "− ") + Money.format(t.valor)
            Text(text = value, color = amountColor, style = MoneyText.row)
            Text(
                text = status,
                style = MaterialTheme.typography.labelSmall,
                color = statusColor,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Linha com gestos por item:
 * · deslizar → direita **confirma** (pagamento/recebimento) · esquerda abre as ações (Editar/Excluir);
 * · **toque curto** chama [onClick] · **segurar** também abre as ações.
 */
@Composable
fun SwipeTransactionRow(
    t: Transaction,
    hidden: Boolean,
    onConfirm: (() -> Unit)?,
    onActions: (() -> Unit)?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showDate: Boolean = false,
) {
    val c = H6Theme.colors
    val haptics = rememberHaptics()
    // O confirmar no swipe só vale enquanto for confirmável (não confirmada, não somente-leitura).
    val canConfirm = onConfirm != null && !t.isRealizada && !t.readonly

    // The lambda runs when a swipe crosses the threshold. The callback fires there, and returning
    // false keeps the state from committing, so nothing is removed.
    val state = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
        when (value) {
            SwipeToDismissBoxValue.StartToEnd -> {
                // enableDismissFromStartToEnd already blocks this direction when canConfirm is
                // false. The check here also keeps the haptic and the callback from firing in that
                // case.
                if (canConfirm) { haptics.confirm(); onConfirm?.invoke() }
            }
            // This direction is enabled only when onActions is non-null, so the tick happens only
            // when there is an action to open.
            SwipeToDismissBoxValue.EndToStart -> { haptics.tick(); onActions?.invoke() }
            SwipeToDismissBoxValue.Settled -> { /* sem gatilho */ }
        }
        false // nunca aceita o dismiss — a linha sempre volta ao centro
    })

    // This label is used only by the accessibility action. The visible swipe background shows
    // "Recebido" or "Pago" instead.
    val confirmLabel = if (t.isEntrada) "Confirmar recebimento" else "Confirmar pagamento"
    // Ações personalizadas de acessibilidade, equivalentes aos gestos.
    SwipeToDismissBox(
        state = state,
        modifier = modifier.semantics {
            customActions = buildList {
                // Each action returns true to report that it was handled. When neither condition
                // holds, the list is empty and no custom actions are announced.
                if (canConfirm) add(CustomAccessibilityAction(confirmLabel) { onConfirm?.invoke(); true })
                if (onActions != null) add(CustomAccessibilityAction("Editar ou excluir") { onActions(); true })
            }
        },
        enableDismissFromStartToEnd = canConfirm,
        enableDismissFromEndToStart = onActions != null,
        backgroundContent = {
            val dir = state.dismissDirection
            val (bg, icon, label, align) = when (dir) {
                // Swiping right reveals a success-coloured background with a check icon, aligned
                // to the start edge that the row uncovers.
                SwipeToDismissBoxValue.StartToEnd -> Quad(c.success, Icons.Rounded.CheckCircle, if (t.isEntrada) "Recebido" else "Pago", Alignment.CenterStart)
                // Swiping left uses the primary colour with an edit icon, aligned to the end edge.
                SwipeToDismissBoxValue.EndToStart -> Quad(c.primary, Icons.Rounded.Edit, "Ações", Alignment.CenterEnd)
                else -> Quad(Color.Transparent, Icons.Rounded.Edit, "", Alignment.Center)
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(16.dp))
                    .background(bg.copy(alpha = 0.9f))
                    .padding(horizontal = 20.dp),
                contentAlignment = align,
            ) {
                // With no swipe direction, the label is empty and the background is transparent,
                // so nothing is drawn behind the row at rest.
                if (label.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(22.dp))
                        Text(label, color = Color.White, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        },
    ) {
        // A long press calls onActions, the same as a left swipe. Confirming is reachable only by
        // swiping right or through the accessibility action, never by tapping.
        TransactionRow(t, hidden = hidden, showDate = showDate, onClick = onClick, onLongClick = onActions)
    }
}

/** Quatro valores desestruturáveis (fundo, ícone, rótulo e alinhamento do swipe). */
data class Quad<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
