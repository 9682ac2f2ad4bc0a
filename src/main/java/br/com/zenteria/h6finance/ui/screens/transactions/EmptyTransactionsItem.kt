/*
 * Shows the empty-list placeholder, whose message and action label depend only on whether the
 * current filter type equals "entrada".
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.navigation.AppNavState

@Composable
fun EmptyTransactionsItem(navState: AppNavState, f: State<TxFilters>) {
    EmptyState(
        "Nenhum lançamento",
        if (f.value.tipo == "entrada") "Nada a receber com esse filtro neste mês."
        else "Nada a pagar com esse filtro neste mês.",
        Icons.Rounded.ReceiptLong,
        actionLabel = if (f.value.tipo == "entrada") "Nova conta a receber" else "Nova conta a pagar",
        onAction = { navState.openEditor(f.value.tipo) })
}
