/*
 * Deletes a service by its id and passes the result and success text to handle; it changes no
 * screen state itself.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import br.com.zenteria.h6finance.core.model.Service
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController

internal suspend fun deleteService(
    model: ClientDetailViewModel,
    service: Service,
    haptics: Haptics,
    controller: ToastController,
    handle: (Haptics, ToastController, ApiResult<*>, String) -> Unit,
) {
    handle(haptics, controller, model.deleteService(service.id), "Serviço excluído")
}
