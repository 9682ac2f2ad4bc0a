package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.settings.ProfileScreen

/**
 * Hosts the profile destination. boot is nullable here; without a Bootstrap nothing is shown.
 */
internal class MainNavProfileContent(
    private val nav: NavHostController,
    private val boot: Bootstrap?,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        boot?.let { ProfileScreen(nav, it) }
    }
}
