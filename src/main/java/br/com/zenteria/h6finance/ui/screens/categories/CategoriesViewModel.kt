/*
 * Holds the category list and performs create, update and delete through the finance repository.
 * After a successful write it reloads its own list with refresh and notifies the data bus so that
 * other subscribers reload. A failed result is returned to the caller unchanged, with no reload.
 */
package br.com.zenteria.h6finance.ui.screens.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Category
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class CategoriesViewModel(private val container: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(Loadable<List<Category>>())
    val state = _state.asStateFlow()

    init { load() }

    fun load(refresh: Boolean = false) {
        launchLoad(_state, viewModelScope, refresh) {
            container.financeRepo.categories()
        }
    }

    /**
     * A null id creates a new category, and any other id updates that category; for example
     * save("7", ...) updates category "7".
     */
    suspend fun save(id: String?, tipo: String, nome: String, cor: String, icone: String): ApiResult<MessageResponse> {
        val r = if (id == null) container.financeRepo.createCategory(tipo, nome, cor, icone)
        else container.financeRepo.updateCategory(id, tipo, nome, cor, icone)
        // Both the reload and the bus notification are started only on Ok.
        if (r is ApiResult.Ok) { load(refresh = true); container.dataBus.changed() }
        return r
    }

    suspend fun delete(id: String): ApiResult<MessageResponse> {
        val r = container.financeRepo.deleteCategory(id)
        if (r is ApiResult.Ok) { load(refresh = true); container.dataBus.changed() }
        return r
    }
}
