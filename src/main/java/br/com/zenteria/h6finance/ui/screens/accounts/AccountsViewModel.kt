/*
 * Holds the account list as a state flow for the accounts screen, loads it when created, and sends
 * create, update and delete requests to the finance repository. save and delete suspend, return
 * the repository's result unchanged, and start a reload with refresh set to true only when that
 * result is ApiResult.Ok.
 */
package br.com.zenteria.h6finance.ui.screens.accounts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Account
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AccountsViewModel(private val container: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(Loadable<List<Account>>())
    val state: StateFlow<Loadable<List<Account>>> = _state.asStateFlow()

    /**
     * Loading starts as soon as the view model is built, so the screen does not need to call load
     * to get data.
     */
    init { load() }

    fun load(refresh: Boolean = false) {
        _state.launchLoad(viewModelScope, refresh) { container.financeRepo.accounts() }
    }

    suspend fun save(
        id: String?, nome: String, tipo: String, cor: String, icone: String, saldo: Double, arquivada: Boolean,
    ): ApiResult<MessageResponse> {
        // A null id is passed through to saveAccount as is; only the name is trimmed, and the
        // other fields are sent as given.
        val r = container.financeRepo.saveAccount(
            id,
            buildJsonObject {
                put("nome", nome.trim())
                put("tipo", tipo)
                put("cor", cor)
                put("icone", icone)
                put("saldo_inicial", saldo)
                // sent as 1/0 rather than a boolean
                put("arquivada", if (arquivada) 1 else 0)
            },
        )
        if (r is ApiResult.Ok) load(refresh = true)
        return r
    }

    suspend fun delete(id: String): ApiResult<MessageResponse> {
        val r = container.financeRepo.deleteAccount(id)
        if (r is ApiResult.Ok) load(refresh = true)
        return r
    }
}
