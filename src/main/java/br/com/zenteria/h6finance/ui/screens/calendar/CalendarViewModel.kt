/*
 * Loads per-day calendar data for a selected month and exposes it as a loadable map keyed by the
 * entries of the response's dias object. setMonth clears the state and reloads, and each emission
 * on the shared data bus triggers a refresh reload. Each day is decoded on its own, so one
 * malformed day does not fail the month.
 */
package br.com.zenteria.h6finance.ui.screens.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.CalendarDay
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.net.H6Json
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

class CalendarViewModel(private val container: AppContainer) : ViewModel() {

    private val _month = MutableStateFlow(Dates.currentMonth())
    val month = _month.asStateFlow()

    private val _state = MutableStateFlow(Loadable<Map<String, CalendarDay>>())
    val state = _state.asStateFlow()

    init {
        load()
        // This collection lives as long as viewModelScope, and every reload uses whatever month is
        // current at that moment.
        viewModelScope.launch { container.dataBus.changes.collect { load(refresh = true) } }
    }

    /**
     * The state is reset before loading so the previous month's days are dropped before the new
     * request starts.
     */
    fun setMonth(m: YearMonth) { _month.value = m; _state.value = Loadable(); load() }

    fun load(refresh: Boolean = false) {
        launchLoad(_state, viewModelScope, refresh) {
            // The month key is read inside the load block, so it reflects the month at the time
            // the block runs.
            when (val res = container.financeRepo.calendar(Dates.monthKey(_month.value))) {
                is ApiResult.Ok -> {
                    // Days that fail to decode fall back to an empty CalendarDay
                    val map: Map<String, CalendarDay> =
                        if (res.data.dias is JsonObject)
                            res.data.dias.mapValues { (_, v) ->
                                runCatching { H6Json.decodeFromJsonElement<CalendarDay>(v) }.getOrDefault(CalendarDay())
                            }
                        else emptyMap()
                    // The fromCache flag from the repository result is kept on the decoded map.
                    ApiResult.Ok(map, res.fromCache)
                }
                is ApiResult.Err -> res
            }
        }
    }
}
