/*
 * Saves the service sheet, reports the outcome through handle, and closes both the add form and
 * the edit sheet only when the save succeeds.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.model.Service
import br.com.zenteria.h6finance.core.net.ApiResult

/**
 * Salva o formulário de serviço (novo ou em edição) via `vm.saveService`,
 * repassa o resultado a `handle` com a mensagem de sucesso e, quando o
 * resultado é `ApiResult.Ok`, fecha o formulário.
 */
internal suspend fun saveServiceAction(
    vm: ClientDetailViewModel,
    editing: Service?,
    form: ServiceForm,
    handle: (ApiResult<*>, String) -> Unit,
    addingService: MutableState<Boolean>,
    serviceSheet: MutableState<Service?>,
) {
    // editing?.id is null for a new service, and the same null check picks the message below.
    val r = vm.saveService(editing?.id, form)
    handle(
        r,
        if (editing == null) "Serviço adicionado" else "Serviço atualizado",
    )
    // On any other result both states stay as they were, so the form stays open.
    if (r is ApiResult.Ok) {
        addingService.value = false
        serviceSheet.value = null
    }
}
