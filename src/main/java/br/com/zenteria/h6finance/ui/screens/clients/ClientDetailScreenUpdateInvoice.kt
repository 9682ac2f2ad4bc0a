/*
 * Saves edits to a pending invoice, sending its id, the date formatted by Dates.iso, the amount
 * and the note, then lets handle report the result.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.model.PendingInvoice
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController

import java.time.LocalDate

internal suspend fun updateInvoice(
    model: ClientDetailViewModel,
    invoice: PendingInvoice,
    date: LocalDate,
    valor: Double,
    obs: String,
    haptics: Haptics,
    controller: ToastController,
    editingInvoice: MutableState<PendingInvoice?>,
    handle: (Haptics, ToastController, ApiResult<*>, String) -> Unit,
) {
    handle(haptics, controller, model.updateInvoice(invoice.id, Dates.iso(date), valor, obs), "Fatura atualizada")
    // This is cleared after handle on success and failure alike, so editing ends even if the
    // update failed.
    editingInvoice.value = null
}
