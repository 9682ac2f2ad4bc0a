/*
 * Composes JurosScreen using the controller and bootstrap kept as private properties; because
 * invoke is an operator, the route instance itself can be called with a scope and back-stack
 * entry.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.settings.JurosScreen

internal class MainNavJurosRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        JurosScreen(nav, boot)
    }
}
