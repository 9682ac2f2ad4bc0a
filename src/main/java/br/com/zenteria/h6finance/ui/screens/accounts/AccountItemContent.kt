/*
 * Renders each account as a tappable card row in a lazy list, showing its icon, name, type label,
 * an optional archived pill and its formatted current balance. Tapping a row writes that account
 * into the editing state passed in by the caller.
 */
package br.com.zenteria.h6finance.ui.screens.accounts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.Account
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.components.CategoryIcon
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.StatusPill
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.MoneyText

// One card per account; tapping a card selects that account for editing.
internal fun LazyListScope.accountItems(
    items: List<Account>,
    editing: MutableState<Account?>,
    colors: H6Colors
) {
    // remember(acc) keeps the same click lambda across recompositions while the account stays
    // equal, and builds a new one when it changes.
    items(items) { acc ->
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(acc) { { editing.value = acc } },
            contentPadding = PaddingValues(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An account with no icon falls back to the "wallet" icon.
                CategoryIcon(
                    icon = acc.icone ?: "wallet",
                    colorHex = acc.cor,
                    name = acc.nome,
                )
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the name column all leftover width, which pushes the pill and
                // the balance to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(acc.nome, style = MaterialTheme.typography.bodyLarge, color = colors.text)
                    // Looks up the first pair in accountTypes whose first value matches the
                    // account's tipo and shows its second value as the label; an unmatched tipo is
                    // shown raw.
                    Text(
                        accountTypes.find { it.first == acc.tipo }?.second ?: acc.tipo,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.text2,
                    )
                }
                // The pill and its trailing spacer appear only for archived accounts.
                if (acc.arquivada) {
                    StatusPill(text = "Arquivada", tint = colors.text2)
                    Spacer(Modifier.width(8.dp))
                }
                // Any balance below zero uses the danger colour; a zero balance uses the normal
                // text colour.
                Text(
                    Money.format(acc.saldoAtual),
                    style = MoneyText.row,
                    color = if (acc.saldoAtual < 0) colors.danger else colors.text,
                )
            }
        }
    }
}
