/*
 * Keeps the goals list as loadable state and starts loading it as soon as the view model is
 * created. Save, deposit and delete each send one request through the finance repository. When a
 * request returns ApiResult.Ok, the list reloads with refresh set and dataBus announces a change
 * so other listeners can react. Any other result goes back to the caller unchanged and the shown
 * list stays as it was.
 */
package br.com.zenteria.h6finance.ui.screens.goals

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Goal
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad

import java.time.LocalDate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class GoalsViewModel(private val container: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow(Loadable<List<Goal>>())
    val state: StateFlow<Loadable<List<Goal>>> = _state.asStateFlow()

    init {
        load()
    }

    fun load(refresh: Boolean = false) {
        // Runs through launchLoad with this class's _state and viewModelScope, so the work is tied
        // to the view model's lifetime.
        launchLoad(_state, viewModelScope, refresh) { container.financeRepo.goals() }
    }

    suspend fun save(
        id: String?,
        nome: String,
        alvo: Double,
        data: LocalDate?,
        cor: String?,
        icone: String?,
    ): ApiResult<MessageResponse> {
        // For example, a name of "  Trip " is sent as "Trip". A null cor or icone is put as JSON
        // null, and a missing date is sent as an explicit null data_alvo instead of leaving the
        // key out.
        val body = buildJsonObject {
            put("nome", nome.trim())
            put("valor_alvo", alvo)
            put("cor", cor)
            put("icone", icone)
            put("data_alvo", if (data == null) JsonNull else JsonPrimitive(Dates.iso(data)))
        }
        val r = container.financeRepo.saveGoal(id, body)
        // A failed save leaves the list and the bus untouched, so the caller can show the error
        // and retry.
        if (r is ApiResult.Ok) {
            load(refresh = true)
            container.dataBus.changed()
        }
        return r
    }

    suspend fun deposit(id: String, valor: Double, nota: String?): ApiResult<MessageResponse> {
        // Every deposit is dated with today's date, in the same ISO format used for data_alvo.
        val r = container.financeRepo.deposit(id, valor, Dates.iso(Dates.today()), nota)
        if (r is ApiResult.Ok) {
            load(refresh = true)
            container.dataBus.changed()
        }
        return r
    }

    suspend fun delete(id: String): ApiResult<MessageResponse> {
        val r = container.financeRepo.deleteGoal(id)
        if (r is ApiResult.Ok) {
            load(refresh = true)
            container.dataBus.changed()
        }
        return r
    }
}
