/*
 * Holds the clients screen state: a segment index, search query, status filter and month as plain
 * state flows, plus the client list and monthly finance as Loadable results filled through
 * launchLoad. The list query depends on query and status, and the finance query depends on month.
 * Each setter updates its flow and then reloads only the result that depends on it. Nothing loads
 * unless the session grants the clients capability.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.ClientsFinance
import br.com.zenteria.h6finance.core.model.ClientsResponse
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import java.time.YearMonth
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ClientsViewModel(private val container: AppContainer) : ViewModel() {
    private val _segment = MutableStateFlow(0); val segment: StateFlow<Int> = _segment.asStateFlow()
    private val _query = MutableStateFlow(""); val query: StateFlow<String> = _query.asStateFlow()
    private val _status = MutableStateFlow("todos"); val status: StateFlow<String> = _status.asStateFlow()
    private val _month = MutableStateFlow(Dates.currentMonth()); val month: StateFlow<YearMonth> = _month.asStateFlow()
    private val _list = MutableStateFlow(Loadable<ClientsResponse>()); val list: StateFlow<Loadable<ClientsResponse>> = _list.asStateFlow()
    private val _finance = MutableStateFlow(Loadable<ClientsFinance>()); val finance: StateFlow<Loadable<ClientsFinance>> = _finance.asStateFlow()
    private var searchJob: Job? = null

    init {
        // Only an explicit true starts loading; a null bootstrap or entitlements leaves both
        // Loadables at their defaults and never subscribes to data changes.
        if (container.session.bootstrap?.entitlements?.capabilities?.clients == true) {
            loadAll()
            // Every dataBus change reloads both results with refresh = true, for as long as
            // viewModelScope lives.
            viewModelScope.launch { container.dataBus.changes.collect { loadAll(refresh = true) } }
        }
    }

    fun loadAll(refresh: Boolean = false) { loadList(refresh); loadFinance(refresh) }
    fun loadList(refresh: Boolean = false) {
        // The query is trimmed before the call, so "  ana " is sent as "ana".
        _list.launchLoad(viewModelScope, refresh) { container.clientsRepo.list(_query.value.trim(), _status.value) }
    }
    fun loadFinance(refresh: Boolean = false) {
        _finance.launchLoad(viewModelScope, refresh) { container.clientsRepo.finance(Dates.monthKey(_month.value)) }
    }

    fun setSegment(i: Int) { _segment.value = i }
    fun setStatus(s: String) { _status.value = s; loadList() }
    /**
     * The finance value is reset to an empty Loadable before reloading, so the previous month's
     * figures are not shown while the new month loads.
     */
    fun setMonth(m: YearMonth) { _month.value = m; _finance.value = Loadable(); loadFinance() }
    fun setQuery(q: String) {
        _query.value = q
        // Cancelling the pending delay debounces typing: "a", "an", "ana" typed under 350 ms apart
        // trigger one list load after the last keystroke.
        searchJob?.cancel()
        searchJob = viewModelScope.launch { delay(350); loadList(refresh = true) }
    }
}
