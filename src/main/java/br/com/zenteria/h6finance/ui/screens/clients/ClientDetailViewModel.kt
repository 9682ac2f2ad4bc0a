/*
 * Loads one client's detail into an observable state and exposes calls that change its invoices,
 * services or the client itself. Every successful change signals the shared data bus. This view
 * model also listens to that bus, so its own changes and changes made elsewhere both trigger a
 * refresh of the detail.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.model.PayResponse
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * VM do detalhe do cliente.
 */
class ClientDetailViewModel(
    private val container: AppContainer,
    val codigo: String,
) : ViewModel() {

    /**
     * Starts as a default Loadable and is written only through launchLoad.
     */
    private val _state = MutableStateFlow(Loadable<ClientDetail>())
    val state: StateFlow<Loadable<ClientDetail>> = _state

    init {
        // The first load runs without the refresh flag. Later reloads come from the bus collector
        // and pass true.
        load()
        // Recarrega quando outra tela muda algo.
        viewModelScope.launch { container.dataBus.changes.collect { load(true) } }
    }

    fun load(refresh: Boolean = false) {
        // Always fetches by the `codigo` fixed at construction.
        launchLoad(_state, viewModelScope, refresh) { container.clientsRepo.detail(codigo) }
    }

    /** Toda mutacao bem-sucedida avisa o DataBus. */
    private suspend fun <T> after(r: ApiResult<T>): ApiResult<T> {
        // Failed or non-Ok results pass through unchanged and send no signal, so no reload
        // follows.
        if (r is ApiResult.Ok) container.dataBus.changed()
        return r
    }

    /**
     * A null `valor` is passed on to the repository as it is.
     */
    suspend fun pay(ids: List<String>, data: String, metodo: String, valor: Double?): ApiResult<PayResponse> =
        after(container.clientsRepo.pay(ids, data, metodo, valor))

    suspend fun undo(invoiceId: String): ApiResult<MessageResponse> =
        after(container.clientsRepo.undoPayment(invoiceId))

    suspend fun updateInvoice(id: String, venc: String, valor: Double, obs: String): ApiResult<MessageResponse> =
        after(container.clientsRepo.updateInvoice(id, venc, valor, obs))

    suspend fun deleteInvoice(id: String): ApiResult<MessageResponse> =
        after(container.clientsRepo.deleteInvoice(id))

    /** Cria uma cobranca num servico. */
    suspend fun createInvoice(serviceId: String, venc: String, valor: Double, obs: String): ApiResult<MessageResponse> =
        after(container.clientsRepo.createInvoice(serviceId, venc, valor, obs))

    suspend fun suspendService(id: String, suspenso: Boolean): ApiResult<MessageResponse> =
        after(container.clientsRepo.suspendService(id, suspenso))

    suspend fun deleteService(id: String): ApiResult<MessageResponse> =
        after(container.clientsRepo.deleteService(id))

    /** Cria (id null) ou atualiza um servico do cliente. */
    suspend fun saveService(id: String?, form: ServiceForm): ApiResult<MessageResponse> =
        after(if (id == null) container.clientsRepo.addService(codigo, form.toJson(true))
              else container.clientsRepo.updateService(id, form.toJson(false, true)))

    /**
     * Does the same as `after` inline, so a successful delete still sends the signal that reloads
     * this client's detail.
     */
    suspend fun deleteClient(): ApiResult<MessageResponse> =
        container.clientsRepo.delete(codigo).also { if (it is ApiResult.Ok) container.dataBus.changed() }
}
