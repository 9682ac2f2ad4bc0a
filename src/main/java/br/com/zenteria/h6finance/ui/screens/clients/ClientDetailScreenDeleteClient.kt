/*
 * Deletes the current client through the view model and reports the result through handle.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController

internal suspend fun deleteClient(
    model: ClientDetailViewModel,
    nav: NavController,
    haptics: Haptics,
    controller: ToastController,
    handle: (Haptics, ToastController, ApiResult<*>, String) -> Unit,
) {
    val r = model.deleteClient()
    handle(haptics, controller, r, "Cliente excluído")
    // Only a successful delete leaves the screen; on an error the user stays on the client's
    // details.
    if (r is ApiResult.Ok) nav.popBackStack()
}
