/*
 * Renders HomeScreen as destination content, forwarding the controller, a Bootstrap and AppPrefs
 * fixed at construction; the back-stack entry is ignored.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.screens.home.HomeScreen

internal class MainNavHomeContent(
    private val nav: NavHostController,
    private val boot: Bootstrap?,
    private val prefs: AppPrefs,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        HomeScreen(nav, boot, prefs)
    }
}
