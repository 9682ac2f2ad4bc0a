package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.runtime.MutableState
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.ui.navigation.AppNavState

/**
 * Click handler choosing between the actions sheet and the editor.
 */
class TransactionActionClick(private val transaction: Transaction, private val navState: AppNavState, private val actions: MutableState<Transaction?>): () -> Unit {
    override fun invoke() {
        // Read-only entries can't be edited, so show the actions sheet instead
        if (transaction.readonly) {
            actions.value = transaction
        } else {
            // Editable entries go straight to the editor, passing the whole transaction.
            navState.openEditor(transaction = transaction)
        }
    }
}
