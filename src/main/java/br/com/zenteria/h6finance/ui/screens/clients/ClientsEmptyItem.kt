/*
 * Renders the placeholder shown when the clients list is empty, with a "Novo cliente" button that
 * opens the client editor route.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Group
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController

import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.navigation.Routes

@Composable
internal fun LazyItemScope.ClientsEmptyItem(
    query: State<String>,
    status: State<String>,
    nav: NavController,
) {
    EmptyState(
        if (query.value.isBlank() && status.value == "todos") "Nenhum cliente ainda"
        else "Nenhum cliente encontrado",
        "Cadastre clientes e serviços recorrentes; as faturas são geradas automaticamente.",
        Icons.Rounded.Group,
        actionLabel = "Novo cliente",
        onAction = { nav.navigate(Routes.clientEdit()) },
    )
}
