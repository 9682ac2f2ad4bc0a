/*
 * Supplies the calendar destination's content: the scoped invoke operator disregards the
 * back-stack entry and calls CalendarScreen with the controller and AppPrefs captured at
 * construction.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.screens.calendar.CalendarScreen

internal class MainNavCalendarContent(
    private val nav: NavHostController,
    private val prefs: AppPrefs,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        CalendarScreen(nav, prefs)
    }
}
