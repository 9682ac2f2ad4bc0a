/*
 * Wraps CategoriesScreen as destination content; invoke is an extension on AnimatedContentScope
 * taking a NavBackStackEntry it never reads, so only the stored controller reaches the screen.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.ui.screens.categories.CategoriesScreen

internal class MainNavCategoriesContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        CategoriesScreen(nav)
    }
}
