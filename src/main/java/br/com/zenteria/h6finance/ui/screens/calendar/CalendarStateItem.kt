/*
 * Renders the calendar's main lazy-list item from a loadable state: a skeleton placeholder while
 * loading, an error with retry on failure, otherwise a month grid with a payable/receivable
 * legend. The grid draws the month from monthState and the days map passed in. The selected date
 * lives in selectedState, which the grid's onSelect writes back so the highlight follows taps.
 */
package br.com.zenteria.h6finance.ui.screens.calendar

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.model.CalendarDay
import br.com.zenteria.h6finance.ui.components.ErrorState
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.LegendDot
import br.com.zenteria.h6finance.ui.components.SkeletonBlock
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.theme.H6Colors
import java.time.LocalDate
import java.time.YearMonth

internal class CalendarStateItem(
    val vm: CalendarViewModel,
    val loadableState: State<Loadable<Map<String, CalendarDay>>>,
    val days: Map<String, CalendarDay>,
    val selectedState: MutableState<LocalDate>,
    val monthState: State<YearMonth>,
    val colors: H6Colors
) {

    @Composable
    fun LazyItemScope.Content() {
        val loadable = loadableState.value
        // Skeleton is checked before error, so if both flags are set the placeholder wins.
        when {
            loadable.showSkeleton -> SkeletonBlock(height = 320.dp, radius = 22.dp)
            // A null error shows an empty message, and retry reloads through the view model.
            loadable.showError -> ErrorState(message = loadable.error?.message.orEmpty(), onRetry = { vm.load() })
            else -> {
                GlassCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(10.dp)) {
                    // The grid gets the separate days map rather than the loadable's value, so it
                    // shows whatever the caller passed in.
                    MonthGrid(month = monthState.value, days = days, selected = selectedState.value, onSelect = { selectedState.value = it })
                    Spacer(Modifier.height(8.dp))
                    // Legend for payable and receivable markers
                    Row(Modifier.padding(horizontal = 6.dp)) {
                        LegendDot(colors.pagar, "A pagar")
                        Spacer(Modifier.width(14.dp))
                        LegendDot(colors.receber, "A receber")
                    }
                }
            }
        }
    }
}
