package br.com.zenteria.h6finance.core.session

import br.com.zenteria.h6finance.core.model.Bootstrap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Estado da sessão publicado pelo [SessionManager]. */
sealed class SessionState {
    data object Loading : SessionState()
    data object LoggedOut : SessionState()
    data class LoggedIn(val boot: Bootstrap, val fromCache: Boolean = false) : SessionState()
    data class Error(val message: String) : SessionState()
}

/** Aviso que bloqueia o app inteiro (update obrigatório ou manutenção). */
sealed class BlockingNotice {
    abstract val message: String
    data class Upgrade(override val message: String) : BlockingNotice()
    data class Maintenance(override val message: String) : BlockingNotice()
}

/** Avisa as telas abertas que os dados mudaram em outra parte do app, para recarregarem. */
class DataBus {
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val changes: SharedFlow<Unit> = _changes.asSharedFlow()

    fun changed() {
        _changes.tryEmit(Unit)
    }
}
