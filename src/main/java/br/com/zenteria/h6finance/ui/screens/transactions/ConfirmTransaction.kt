package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.runtime.MutableState
import br.com.zenteria.h6finance.core.model.Transaction

/**
 * Click handler that marks this transaction as the one awaiting confirmation.
 */
class ConfirmTransaction(private val transaction: Transaction,private val confirming: MutableState<Transaction?>): () -> Unit{
    override fun invoke() {
        confirming.value = transaction
    }

}
