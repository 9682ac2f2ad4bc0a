/*
 * Bridges the goals destination to GoalsScreen: calling invoke within AnimatedContentScope renders
 * that screen with the held NavHostController, leaving the back-stack entry unused.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.ui.screens.goals.GoalsScreen

internal class MainNavGoalsContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        GoalsScreen(nav)
    }
}
