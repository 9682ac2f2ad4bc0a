/*
 * Lays out the scaffold's bottom area as one column and routes the bar's actions: a tab tap calls
 * nav.navigateTab with the tapped value, and the add action calls navState.openEditor with the
 * fixed argument "saida".
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.ui.components.OfflineBanner

/** Bottom area of the main scaffold: offline banner above the tab bar. */
@Composable
internal fun AnimatedVisibilityScope.MainScaffoldAnimatedContent(
    offline: Boolean,
    route: String,
    nav: NavHostController,
    navState: AppNavState
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Composed on every pass; the offline flag alone decides its visibility.
        OfflineBanner(visible = offline)

        BottomBar(
            current = route,
            onTab = { nav.navigateTab(it) },
            onAdd = { navState.openEditor("saida") }
        )
    }
}
