/*
 * Adapts the accounts destination to navigation content: invoked with AnimatedContentScope as
 * receiver, it ignores the back-stack entry and renders AccountsScreen with the held controller
 * and Bootstrap.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.screens.accounts.AccountsScreen

internal class MainNavAccountsContent(
    private val nav: NavHostController,
    private val boot: Bootstrap,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        AccountsScreen(nav, boot)
    }
}
