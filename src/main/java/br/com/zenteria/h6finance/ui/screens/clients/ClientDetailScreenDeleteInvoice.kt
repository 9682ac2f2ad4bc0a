/*
 * Deletes the given pending invoice by its id, reports the outcome through handle, then clears
 * editingInvoice.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.model.PendingInvoice
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController

internal suspend fun deleteInvoice(
    model: ClientDetailViewModel,
    invoice: PendingInvoice,
    haptics: Haptics,
    controller: ToastController,
    editingInvoice: MutableState<PendingInvoice?>,
    handle: (Haptics, ToastController, ApiResult<*>, String) -> Unit,
) {
    handle(haptics, controller, model.deleteInvoice(invoice.id), "Fatura excluída")
    // This is cleared after handle whatever the result, so editing ends even when the delete
    // failed.
    editingInvoice.value = null
}
