/*
 * Asks the view model to revert a transaction, then reports the returned ApiResult to the user
 * through the toast controller.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.components.ToastController

/**
 * Reverte confirmação → volta a previsto.
 */
internal suspend fun revertTransaction(
    vm: TransactionsViewModel,
    t: Transaction,
    toast: ToastController,
) {
    // Ok shows a fixed success text; Err shows the message carried by its error.
    when (val r = vm.revert(t)) {
        is ApiResult.Ok -> toast.success("Voltou para previsto")
        is ApiResult.Err -> toast.error(r.error.message)
    }
}
