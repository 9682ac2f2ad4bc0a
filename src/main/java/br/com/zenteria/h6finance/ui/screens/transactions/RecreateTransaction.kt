package br.com.zenteria.h6finance.ui.screens.transactions

import br.com.zenteria.h6finance.core.model.Transaction

/** Desfaz exclusão (re-cria a transação). */
internal suspend fun recreateTransaction(vm: TransactionsViewModel, t: Transaction) {
    // No toast or haptic feedback is given here for this call.
    vm.recreate(t)
}
