/*
 * Supplies the transactions destination's content, rendering TransactionsScreen with the
 * controller, an optional Bootstrap and AppPrefs; the back-stack entry passed to invoke goes
 * unused.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.screens.transactions.TransactionsScreen

internal class MainNavTransactionsContent(
    private val nav: NavHostController,
    private val boot: Bootstrap?,
    private val prefs: AppPrefs,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        TransactionsScreen(nav, boot, prefs)
    }
}
