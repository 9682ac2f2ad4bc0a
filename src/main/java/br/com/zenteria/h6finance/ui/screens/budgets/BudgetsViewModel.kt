/*
 * Tracks a selected month, the budgets for that month and the category list as state flows for the
 * budgets screen. Each load reads the month's current value through Dates.monthKey when it runs,
 * so setMonth must change _month before calling load. Saves and deletes go to the finance
 * repository and trigger a refreshed reload only on ApiResult.Ok.
 */
package br.com.zenteria.h6finance.ui.screens.budgets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.BudgetsResponse
import br.com.zenteria.h6finance.core.model.Category
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BudgetsViewModel(private val container: AppContainer) : ViewModel() {

    private val _month = MutableStateFlow(Dates.currentMonth())
    val month: StateFlow<YearMonth> = _month.asStateFlow()

    private val _state = MutableStateFlow(Loadable<BudgetsResponse>())
    val state: StateFlow<Loadable<BudgetsResponse>> = _state.asStateFlow()

    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories.asStateFlow()

    init {
        load()
        // Categories are fetched once here; any result other than ApiResult.Ok leaves the list
        // empty, and nothing retries the fetch.
        viewModelScope.launch { (container.financeRepo.categories() as? ApiResult.Ok)?.let { _categories.value = it.data } }
    }

    /**
     * Replaces the previous month's state with a default Loadable before the new month's load
     * starts.
     */
    fun setMonth(m: YearMonth) { _month.value = m; _state.value = Loadable(); load() }

    fun load(refresh: Boolean = false) {
        _state.launchLoad(viewModelScope, refresh) {
            container.financeRepo.budgets(Dates.monthKey(_month.value))
        }
    }

    /**
     * No month is passed to putBudget, so this call does not tie the limit to the selected month.
     */
    suspend fun save(categoriaId: String, limite: Double): ApiResult<MessageResponse> {
        val r = container.financeRepo.putBudget(categoriaId, limite)
        if (r is ApiResult.Ok) load(refresh = true)
        return r
    }

    suspend fun delete(id: String): ApiResult<MessageResponse> {
        val r = container.financeRepo.deleteBudget(id)
        if (r is ApiResult.Ok) load(refresh = true)
        return r
    }
}
