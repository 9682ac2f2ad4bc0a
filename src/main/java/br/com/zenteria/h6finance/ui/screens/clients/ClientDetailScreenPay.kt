/*
 * Records a payment for the given ids with a date, method and optional amount, handling the result
 * itself instead of through a callback.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.components.ToastKind

internal suspend fun pay(
    model: ClientDetailViewModel,
    ids: List<String>,
    data: String,
    metodo: String,
    valor: Double?,
    haptics: Haptics,
    controller: ToastController,
    paying: MutableState<Boolean>,
) {
    when (val r = model.pay(ids, data, metodo, valor)) {
        is ApiResult.Ok -> {
            haptics.confirm()
            // Uses the server's message when it has visible text, and falls back to the default
            // text otherwise.
            controller.show(r.data.message.ifBlank { "Baixa registrada" }, ToastKind.SUCCESS)
            paying.value = false
        }
        is ApiResult.Err -> {
            haptics.reject()
            controller.error(r.error.message)
        }
    }
}
