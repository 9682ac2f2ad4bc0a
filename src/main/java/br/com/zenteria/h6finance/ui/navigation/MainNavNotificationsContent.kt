/*
 * Supplies NotificationsScreen as navigation content; the invoke extension on AnimatedContentScope
 * receives the back-stack entry but passes only the stored NavHostController to the screen.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.ui.screens.notifications.NotificationsScreen

internal class MainNavNotificationsContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        NotificationsScreen(nav)
    }
}
