/*
 * Composes ReportsScreen for its destination, forwarding only the navigation controller and
 * bootstrap captured at construction; the scope and back-stack entry taken by invoke are not
 * passed on.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.reports.ReportsScreen

internal class MainNavReportsRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ReportsScreen(nav, boot)
    }
}
