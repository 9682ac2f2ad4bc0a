/*
 * Shows the clients screen whenever its destination is composed, forwarding the controller,
 * bootstrap data and preferences given at construction; nothing is read from the back-stack entry.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.screens.clients.ClientsScreen

internal class MainNavClientsRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
    private val prefs: AppPrefs,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ClientsScreen(nav, boot, prefs)
    }
}
