/*
 * Holds the selected month and that month's dashboard, loading it on creation and again whenever
 * dataBus reports a change. Changing the month clears the old dashboard before loading the new
 * one. Confirm and revert call the repository and then announce a change, which this class's own
 * collector picks up to reload the dashboard.
 */
package br.com.zenteria.h6finance.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Dashboard
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad

import java.time.YearMonth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Dashboard do mês. */
class HomeViewModel(private val container: AppContainer) : ViewModel() {
    private val _month = MutableStateFlow(Dates.currentMonth())
    val month: StateFlow<YearMonth> = _month.asStateFlow()

    private val _state = MutableStateFlow(Loadable<Dashboard>())
    val state: StateFlow<Loadable<Dashboard>> = _state.asStateFlow()

    init {
        load()
        // Recarrega quando os dados mudam.
        viewModelScope.launch { container.dataBus.changes.collect { load(refresh = true) } }
    }

    fun load(refresh: Boolean = false) {
        launchLoad(_state, viewModelScope, refresh) {
            // The month is read when the load starts, so a load started after setMonth uses the
            // new month's key.
            container.financeRepo.dashboard(Dates.monthKey(_month.value))
        }
    }

    fun setMonth(m: YearMonth) {
        _month.value = m
        _state.value = Loadable() // limpa os dados do mês anterior
        load()
    }

    suspend fun confirm(t: Transaction, data: String?, valor: Double?): ApiResult<*> {
        val r = container.financeRepo.confirm(t.id, data, valor)
        // Only a successful confirm announces a change and refreshes the session. A failed result
        // is returned for the caller to handle.
        if (r is ApiResult.Ok) {
            container.dataBus.changed()
            container.session.refresh()
        }
        return r
    }

    suspend fun revert(t: Transaction) {
        // The repository result is ignored, so the change is announced even if the revert failed.
        container.financeRepo.revert(t.id)
        container.dataBus.changed()
    }
}
