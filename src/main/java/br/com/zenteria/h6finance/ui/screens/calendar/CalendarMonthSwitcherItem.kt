/*
 * Renders the calendar's month switcher as a lazy-list item, showing the month held in monthState.
 */
package br.com.zenteria.h6finance.ui.screens.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import br.com.zenteria.h6finance.ui.components.MonthSwitcher
import java.time.YearMonth

internal class CalendarMonthSwitcherItem(val vm: CalendarViewModel, val monthState: State<YearMonth>) {

    @Composable
    fun LazyItemScope.Content() {
        // Reading the state value here makes this item recompose whenever the month changes, and
        // picks are sent to setMonth.
        val month = monthState.value
        MonthSwitcher(month, vm::setMonth)
    }
}
