/*
 * Loads a finance report covering a window of recent months that ends at the current month, and
 * exposes both the window size and the report as observable state. The window starts at three
 * months, and changing it clears the shown report before fetching again.
 */
package br.com.zenteria.h6finance.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Reports
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ReportsViewModel(private val container: AppContainer) : ViewModel() {
    private val _months = MutableStateFlow(3)
    val months = _months.asStateFlow()
    private val _state = MutableStateFlow(Loadable<Reports>())
    val state: StateFlow<Loadable<Reports>> = _state.asStateFlow()

    init { load() }

    fun setMonths(n: Int) { _months.value = n; _state.value = Loadable(); load() }

    fun load(refresh: Boolean = false) {
        val to: YearMonth = Dates.currentMonth()
        // Both ends are inclusive: with three months, from is two months before to, and one month
        // makes from equal to.
        val from: YearMonth = to.minusMonths((_months.value - 1).toLong())
        launchLoad(_state, viewModelScope, refresh) {
            container.financeRepo.reports(Dates.monthKey(from), Dates.monthKey(to))
        }
    }
}
