/*
 * Renders BudgetsScreen for a navigation destination; the invoke operator runs inside
 * AnimatedContentScope, ignores the back-stack entry and passes only the stored NavHostController.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.ui.screens.budgets.BudgetsScreen

internal class MainNavBudgetsContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        BudgetsScreen(nav)
    }
}
