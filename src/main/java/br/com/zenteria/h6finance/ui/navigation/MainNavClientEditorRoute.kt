/*
 * Renders the client editor for a back-stack entry with the held controller and that entry's code
 * argument.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.ui.screens.clients.ClientEditorScreen

internal class MainNavClientEditorRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Unlike the detail route, no fallback is applied here: a missing bundle or key reaches
        // the editor as null.
        val code = backStackEntry.arguments?.getString("codigo")
        ClientEditorScreen(nav, code)
    }
}
