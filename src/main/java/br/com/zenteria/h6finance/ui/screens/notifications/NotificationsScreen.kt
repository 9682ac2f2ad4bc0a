/*
 * Shows the account's notifications as a list of cards, fed by a NotificationsViewModel built from
 * the app container. The screen only renders the view model's state flow, with loading, error with
 * retry, and loaded data each handled by LoadableContent and a skeleton list shown while loading.
 * A tap on a card passes the view model, navigator, notification and its unread flag to openRoute.
 * The top bar action asks the view model to mark everything read.
 */
package br.com.zenteria.h6finance.ui.screens.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.AppNotification
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Theme

/** Notificações do app: toque abre (marca lida e navega); o topo marca todas como lidas. */
@Composable
fun NotificationsScreen(nav: NavController) {
    val container = LocalAppContainer.current
    // The factory's initializer runs only when no NotificationsViewModel exists yet for this
    // owner, so the container is captured once and the same instance survives recomposition and
    // configuration changes.
    val vm: NotificationsViewModel = viewModel(
        factory = viewModelFactory { initializer { NotificationsViewModel(container) } },
    )
    // Collection pauses while the lifecycle is below STARTED, so a screen in the background does
    // not keep reading state.
    val state by vm.state.collectAsStateWithLifecycle()
    val c = H6Theme.colors

    Column(Modifier.fillMaxSize()) {
        H6TopBar(title = "Notificações", onBack = { nav.popBackStack() }) {
            // Before data loads, or when the unread count is zero, the mark-all button is hidden;
            // the null argument to markRead is the mark-all request.
            if ((state.data?.unread ?: 0) > 0) {
                IconButton(onClick = { vm.markRead(null) }) {
                    Icon(Icons.Rounded.DoneAll, "Marcar todas como lidas", tint = c.primary)
                }
            }
        }
        LoadableContent(state, onRetry = { vm.load() }, skeleton = { SkeletonList(modifier = Modifier.padding(16.dp)) }) { data ->
            val items = data.items
            if (items.isEmpty()) {
                EmptyState("Nenhuma notificação", "Os avisos da sua conta aparecem aqui.", Icons.Rounded.NotificationsNone)
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 60.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Rows are keyed by notification id, so a card keeps its place and state when
                    // the list changes; ids must be unique or LazyColumn throws.
                    items(
                        items.size,
                        key = ItemKeyLookup({ (it as AppNotification).id }, items),
                        contentType = ItemContentTypeLookup(NullContentType, items),
                    ) { i ->
                        val n = items[i]
                        // A notification counts as unread only while it has no readAt time.
                        val unread = n.readAt == null
                        GlassCard(Modifier.fillMaxWidth(), onClick = { openRoute(vm, nav, n, unread) }) {
                            NotificationCardContent(n, unread, c)
                        }
                    }
                }
            }
        }
    }
}
