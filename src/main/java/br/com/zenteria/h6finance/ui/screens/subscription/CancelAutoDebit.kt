/*
 * Cancels automatic debit through the billing repository and shows a toast with the outcome. On
 * success it reloads the billing status into the shared state, so whatever reads that state sees
 * the change.
 */
package br.com.zenteria.h6finance.ui.screens.subscription

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.BillingStatus
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.components.ToastController

suspend fun cancelAutoDebit(container: AppContainer, toast: ToastController, status: MutableState<BillingStatus?>) {
    when (val r = container.billingRepo.cancel()) {
        is ApiResult.Ok -> {
            // A blank server message falls back to the fixed Portuguese confirmation text.
            toast.success(r.data.message.ifBlank { "Débito automático cancelado. O Pro continua até o fim do período." })
            // If the status reload fails, it is ignored and the previous status stays in place.
            val s = container.billingRepo.status()
            if (s is ApiResult.Ok) {
                status.value = s.data
            }
        }

        is ApiResult.Err -> toast.error(r.error.message)
    }
}
