/*
 * Click handler that puts its transaction into the shared actions state, replacing whatever was
 * there.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.runtime.MutableState
import br.com.zenteria.h6finance.core.model.Transaction

class OpenActions(private val transaction: Transaction, private val actions: MutableState<Transaction?>): () -> Unit {
    override fun invoke() {
        actions.value = transaction
    }

}
