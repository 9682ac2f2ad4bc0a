/*
 * Shows the clients-list error row, with a retry that reloads the list.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import br.com.zenteria.h6finance.core.model.ClientsResponse
import br.com.zenteria.h6finance.ui.components.ErrorState
import br.com.zenteria.h6finance.ui.screens.common.Loadable

@Composable
internal fun LazyItemScope.ClientsErrorItem(
    list: State<Loadable<ClientsResponse>>,
    vm: ClientsViewModel,
) {
    // A null error or message shows as an empty string. Retry calls vm.loadList() only, not the
    // finance data.
    ErrorState(list.value.error?.message.orEmpty(), onRetry = { vm.loadList() })
}
