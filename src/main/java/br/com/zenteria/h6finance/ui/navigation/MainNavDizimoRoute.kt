/*
 * Composes DizimoScreen for its destination with the navigation controller and bootstrap held
 * since construction; the animation scope and back-stack entry passed to invoke are not forwarded.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.settings.DizimoScreen

internal class MainNavDizimoRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        DizimoScreen(nav, boot)
    }
}
