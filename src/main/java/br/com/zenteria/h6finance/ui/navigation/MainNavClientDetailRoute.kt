/*
 * Renders the client detail screen for one back-stack entry, handing it the code taken from that
 * entry's arguments plus the held controller, bootstrap and preferences.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.screens.clients.ClientDetailScreen

internal class MainNavClientDetailRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
    private val prefs: AppPrefs,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the arguments or the "codigo" key are missing, the code falls back to an empty
        // string, so the screen never gets null.
        val code = backStackEntry.arguments?.getString("codigo") ?: ""
        ClientDetailScreen(nav, code, boot, prefs)
    }
}
