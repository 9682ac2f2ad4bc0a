/*
 * Composes ExportScreen with the navigation controller and bootstrap captured at construction;
 * neither the animation scope nor the back-stack entry that invoke receives is passed on.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.settings.ExportScreen

internal class MainNavExportRoute(
    private val nav: NavHostController,
    private val boot: Bootstrap,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ExportScreen(nav, boot)
    }
}
