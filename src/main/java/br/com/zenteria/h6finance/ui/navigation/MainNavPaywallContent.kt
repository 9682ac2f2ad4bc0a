/*
 * Renders PaywallScreen for its destination, passing the controller, a non-null Bootstrap and an
 * optional reason read from the back-stack entry's arguments.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.subscription.PaywallScreen

internal class MainNavPaywallContent(
    private val nav: NavHostController,
    private val boot: Bootstrap,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Null when the entry has no arguments or no "reason" string.
        val reason = entry.arguments?.getString("reason")
        PaywallScreen(nav, boot, reason)
    }
}
