/*
 * Packages navigation to one client's route as a reusable () -> Unit callback object.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.Client
import br.com.zenteria.h6finance.ui.navigation.Routes

internal class ClientNavigateAction(
    private val nav: NavController,
    private val cl: Client,
) : () -> Unit {
    override fun invoke() {
        // The route is built from cl.codigo on each call.
        nav.navigate(Routes.client(cl.codigo))
    }
}
