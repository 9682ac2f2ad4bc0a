/*
 * Sends a new invoice for the service chosen in serviceId, with the date formatted by Dates.iso,
 * and lets the handle callback react to the result.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController

import java.time.LocalDate

internal suspend fun createInvoice(
    model: ClientDetailViewModel,
    date: LocalDate,
    valor: Double,
    obs: String,
    serviceId: MutableState<String>,
    haptics: Haptics,
    controller: ToastController,
    newInvoice: MutableState<Boolean>,
    handle: (Haptics, ToastController, ApiResult<*>, String) -> Unit,
) {
    handle(haptics, controller, model.createInvoice(serviceId.value, Dates.iso(date), valor, obs), "Fatura criada")
    // This runs after handle on success and failure alike, so the form always closes.
    newInvoice.value = false
}
