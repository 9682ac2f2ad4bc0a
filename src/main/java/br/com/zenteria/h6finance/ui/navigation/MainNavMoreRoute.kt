/*
 * Composes MoreScreen with the navigation controller, bootstrap and app preferences fixed at
 * construction, so each recomposition passes the same three objects; no argument is read from the
 * back-stack entry.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.screens.more.MoreScreen

internal class MainNavMoreRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
    private val prefs: AppPrefs,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MoreScreen(nav, boot, prefs)
    }
}
