/*
 * Keeps the account's notifications in a Loadable state flow, which launchLoad starts loading as
 * soon as the view model is built. Marking as read calls the repository first. Only on success
 * does it rewrite the cached items and send the new unread count to the session.
 */
package br.com.zenteria.h6finance.ui.screens.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.AppNotification
import br.com.zenteria.h6finance.core.model.NotificationsResponse
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotificationsViewModel(private val container: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow(Loadable<NotificationsResponse>())
    val state: StateFlow<Loadable<NotificationsResponse>> = _state.asStateFlow()

    init { load() }

    fun load(refresh: Boolean = false) {
        launchLoad(_state, viewModelScope, refresh) { container.accountRepo.notifications() }
    }

    /** Marca uma (ou todas, se [n] == null) como lida e re-hidrata o estado local. */
    fun markRead(n: AppNotification?) {
        viewModelScope.launch {
            val r = container.accountRepo.markRead(n?.let { listOf(it.id) })
            // Any non-Ok result leaves both the state and the session count untouched.
            if (r is ApiResult.Ok) {
                _state.update { st ->
                    st.copy(data = st.data?.let { d ->
                        val items = d.items.map {
                            // Items already read keep their own readAt, and only unread ones get
                            // the literal.
                            if (n == null || it.id == n.id) it.copy(readAt = it.readAt ?: "agora") else it
                        }
                        // Unread is recounted from the items, so marking one of 3 unread items
                        // yields 2.
                        d.copy(items = items, unread = items.count { x -> x.readAt == null })
                    })
                }
                // Read after the update, and with no data loaded the session count becomes 0.
                container.session.setUnread(_state.value.data?.unread ?: 0)
            }
        }
    }
}
