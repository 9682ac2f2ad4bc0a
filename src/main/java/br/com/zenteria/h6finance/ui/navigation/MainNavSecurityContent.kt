/*
 * Hosts the security destination: invoke, called within AnimatedContentScope, renders
 * SecurityScreen with the controller, a non-null Bootstrap and AppPrefs supplied at construction.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.screens.settings.SecurityScreen

internal class MainNavSecurityContent(
    private val nav: NavHostController,
    private val boot: Bootstrap,
    private val prefs: AppPrefs,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SecurityScreen(nav, boot, prefs)
    }
}
