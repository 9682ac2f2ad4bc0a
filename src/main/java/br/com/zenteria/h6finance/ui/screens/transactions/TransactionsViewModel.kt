/*
 * Holds the transactions screen's selected month, filters, month data and search results as state
 * flows. Month data loads at construction and reloads whenever the app's data bus reports a
 * change. Confirm, revert, delete and recreate call the finance repository, and a successful
 * result notifies that bus and refreshes the session. That notification reloads the month and any
 * active search. Search runs after the query has been idle for 350 ms.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.data.idElement
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.model.MonthData
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import java.time.YearMonth
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class TransactionsViewModel(private val container: AppContainer) : ViewModel() {

    private val _month = MutableStateFlow(Dates.currentMonth())
    val month = _month.asStateFlow()

    private val _filters = MutableStateFlow(TxFilters())
    val filters = _filters.asStateFlow()

    private val _state = MutableStateFlow(Loadable<MonthData>())
    val state = _state.asStateFlow()

    /**
     * Starts with the same empty value that setQuery restores for a blank query.
     */
    private val _search = MutableStateFlow(Loadable<List<Transaction>>(null, false))
    val search = _search.asStateFlow()

    private var searchJob: Job? = null

    init {
        load()
        // Reloads with refresh = true on every bus change, including the ones afterChange emits
        // after this view model's own successful edits.
        viewModelScope.launch { container.dataBus.changes.collect { load(refresh = true) } }
    }

    fun load(refresh: Boolean = false) {
        // The month key is read when load is called. A non-blank query is searched again so
        // results stay in step with the reloaded month.
        _state.launchLoad(viewModelScope, refresh) { container.financeRepo.month(Dates.monthKey(_month.value)) }
        if (_filters.value.query.isNotBlank()) runSearch(_filters.value.query)
    }

    /**
     * State is reset to a fresh Loadable first, so the previous month's data is dropped before the
     * new request starts.
     */
    fun setMonth(m: YearMonth) { _month.value = m; _state.value = Loadable(); load() }
    // Changing the type also clears the category filter
    fun setTipo(t: String) { _filters.value = _filters.value.copy(tipo = t, categoriaId = null) }
    fun setFiltro(f: String) { _filters.value = _filters.value.copy(filtro = f) }
    fun setCategoria(id: String?) { _filters.value = _filters.value.copy(categoriaId = id) }

    fun applyRequest(tipo: String?, filtro: String?) {
        // A null argument keeps the current value, so applyRequest(null, "x") changes only filtro.
        _filters.value = _filters.value.copy(tipo = tipo ?: _filters.value.tipo, filtro = filtro ?: _filters.value.filtro)
        // Jumps back to the current month only if another month is selected, and setMonth then
        // loads it.
        if (_month.value != Dates.currentMonth()) setMonth(Dates.currentMonth())
    }

    fun setQuery(q: String) {
        _filters.value = _filters.value.copy(query = q)
        // Debounce: typing "a", "ab", "abc" within 350 ms cancels the first two jobs, so only
        // "abc" is searched.
        searchJob?.cancel()
        // A blank query cancels any pending search and clears results without calling the
        // repository.
        if (q.isBlank()) { _search.value = Loadable(null, false); return }
        searchJob = viewModelScope.launch {
            delay(350)
            runSearch(q)
        }
    }
    private fun runSearch(q: String) {
        _search.launchLoad(viewModelScope) {
            // Searches the trimmed query. An Ok result keeps only the items list and its fromCache
            // flag, while an Err passes through unchanged.
            when (val result = container.financeRepo.search(q.trim())) {
                is ApiResult.Ok -> ApiResult.Ok(result.data.items, result.fromCache)
                is ApiResult.Err -> result
            }
        }
    }

    suspend fun confirm(t: Transaction, data: String?, valor: Double?): ApiResult<MessageResponse> =
        container.financeRepo.confirm(t.id, data, valor).also { afterChange(it) }

    suspend fun revert(t: Transaction): ApiResult<MessageResponse> =
        container.financeRepo.revert(t.id).also { afterChange(it) }

    suspend fun delete(t: Transaction, scope: String): ApiResult<MessageResponse> =
        container.financeRepo.delete(t.id, scope).also { afterChange(it) }

    /**
     * Fields that are null on the transaction are left out of the payload. Periodicidade is always
     * "unica", so the copy never repeats.
     */
    suspend fun recreate(t: Transaction): ApiResult<MessageResponse> = container.financeRepo.create(buildJsonObject {
        put("tipo", t.tipo); put("descricao", t.descricao); put("valor", t.valor)
        put("data", t.dataTransacao)
        t.categoriaId?.let { put("categoria_id", idElement(it)) }
        t.contaId?.let { put("conta_id", idElement(it)) }
        t.notas?.let { put("notas", it) }; put("status", t.status)
        put("periodicidade", "unica")
    }).also { afterChange(it) }

    /** Duplica o lançamento como uma cópia avulsa e avisa o resultado. */
    suspend fun duplicate(t: Transaction, toast: ToastController) {
        when (val r = recreate(t)) {
            is ApiResult.Ok -> toast.success("Lançamento duplicado")
            is ApiResult.Err -> toast.error(r.error.message)
        }
    }

    private suspend fun afterChange(r: ApiResult<*>) {
        // Only an Ok result notifies the bus and refreshes the session. An Err leaves all state
        // untouched.
        if (r is ApiResult.Ok<*>) { container.dataBus.changed(); container.session.refresh() }
    }
}
