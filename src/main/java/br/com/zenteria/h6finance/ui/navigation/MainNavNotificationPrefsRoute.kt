/*
 * Composes NotificationPrefsScreen from the controller and bootstrap held by the route; unlike the
 * clients and more routes, it is not given the AppPrefs store, and the entry's arguments go
 * unread.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.settings.NotificationPrefsScreen

internal class MainNavNotificationPrefsRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NotificationPrefsScreen(nav, boot)
    }
}
