/*
 * Keeps the signed-in session in one place and exposes it as three observable values: the session
 * state, a blocking notice, and a logout reason. start, refresh and onAuthenticated load the
 * account bootstrap through the repository and move the state between Loading, LoggedIn, LoggedOut
 * and Error. API events gathered at construction can end the session or raise a blocking notice.
 * logout clears the token, cache, settings and reminders, and every path that ends a session goes
 * through it. A fresh, non-cached bootstrap also clears any blocking notice, checks the minimum
 * app version and merges the completed guides.
 */
package br.com.zenteria.h6finance.core.session

import br.com.zenteria.h6finance.core.data.AccountRepository
import br.com.zenteria.h6finance.core.data.AuthRepository
import br.com.zenteria.h6finance.core.model.AuthResponse
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.User
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.net.ApiEvent
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.store.OfflineCache
import br.com.zenteria.h6finance.core.store.SettingsStore
import br.com.zenteria.h6finance.core.store.TokenStore
import br.com.zenteria.h6finance.notifications.ReminderScheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Fachada de sessão: estado, avisos bloqueantes e motivo de logout. */
class SessionManager(
    private val api: ApiClient,
    private val tokenStore: TokenStore,
    private val cache: OfflineCache,
    private val settings: SettingsStore,
    private val accountRepo: AccountRepository,
    private val authRepo: AuthRepository,
    private val reminders: ReminderScheduler,
    private val scope: CoroutineScope,
    private val appVersion: String,
) {
    /**
     * Stays Loading until start or another call settles the state, so observers can wait before
     * choosing a screen.
     */
    private val _state = MutableStateFlow<SessionState>(SessionState.Loading)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    /**
     * Null whenever the state is not LoggedIn, including while loading and after errors.
     */
    val bootstrap: Bootstrap? get() = (state.value as? SessionState.LoggedIn)?.boot

    private val _blocking = MutableStateFlow<BlockingNotice?>(null)
    val blocking: StateFlow<BlockingNotice?> = _blocking.asStateFlow()

    private val _logoutReason = MutableStateFlow<String?>(null)
    val logoutReason: StateFlow<String?> = _logoutReason.asStateFlow()

    init {
        scope.launch {
            // Collects for the lifetime of the scope. Upgrade and maintenance notices stay up
            // until a later fresh bootstrap clears them in refresh.
            api.events.collect { e ->
                when (e) {
                    ApiEvent.Unauthorized ->
                        // Só tem efeito se houver uma sessão viva para encerrar.
                        if (tokenStore.hasToken) {
                            _logoutReason.value = "Sua sessão expirou. Entre novamente."
                            // Only local cleanup, because the server has already rejected the
                            // token.
                            logout(remote = false)
                        }
                    is ApiEvent.UpgradeRequired -> _blocking.value = BlockingNotice.Upgrade(e.message)
                    is ApiEvent.Maintenance -> _blocking.value = BlockingNotice.Maintenance(e.message)
                }
            }
        }
    }

    /** Tenta restaurar a sessão a partir do token salvo. */
    suspend fun start() {
        if (!tokenStore.hasToken) {
            _state.value = SessionState.LoggedOut
            return
        }
        refresh(initial = true)
    }

    /** Recarrega o bootstrap. */
    suspend fun refresh(initial: Boolean = false): Boolean {
        if (!tokenStore.hasToken) {
            _state.value = SessionState.LoggedOut
            return false
        }
        // The bootstrap may come from the offline cache, which the fromCache flag on the result
        // reports.
        val result = accountRepo.bootstrap()
        when (result) {
            is ApiResult.Ok -> {
                _state.value = SessionState.LoggedIn(result.data, result.fromCache)
                // A cached bootstrap still counts as logged in, but it cannot clear notices, check
                // the version or merge guides, since it may be stale.
                if (!result.fromCache) {
                    _blocking.value = null
                    checkMinVersion(result.data)
                    mergeGuide(result.data.guideDone)
                }
                return true
            }
            is ApiResult.Err -> {
                if (result.error.isUnauthorized) {
                    logout(remote = false) // token morto
                } else if (initial || state.value !is SessionState.LoggedIn) {
                    _state.value = SessionState.Error(result.error.message)
                }
                return false
            }
        }
    }

    /** Salva o token recebido e carrega a sessão. */
    suspend fun onAuthenticated(auth: AuthResponse): Boolean {
        // A blank token is refused before anything is saved or the state changes.
        if (auth.token.isBlank()) return false
        tokenStore.save(auth.token)
        // Drops an earlier expiry message so it does not show after a new sign-in.
        _logoutReason.value = null
        val ok = refresh(initial = true)
        // Launched separately so reminder sync does not delay the result returned to the caller.
        if (ok) scope.launch { reminders.sync() }
        return ok
    }

    suspend fun loginWithToken(token: String): Boolean = onAuthenticated(AuthResponse(token = token))

    /** Atualiza o usuário em memória sem nova ida à rede. */
    fun updateUser(user: User) {
        // update applies the change atomically and leaves any state other than LoggedIn untouched.
        _state.update { s -> if (s is SessionState.LoggedIn) s.copy(boot = s.boot.copy(user = user)) else s }
    }

    fun setUnread(n: Int) {
        _state.update { s -> if (s is SessionState.LoggedIn) s.copy(boot = s.boot.copy(unreadNotifications = n)) else s }
    }

    suspend fun logout(remote: Boolean = true) {
        // runCatching lets the local cleanup below run even when the server call fails.
        if (remote) runCatching { authRepo.logout() }
        tokenStore.clear()
        cache.clear()
        settings.resetForLogout()
        reminders.cancelAll()
        _state.value = SessionState.LoggedOut
    }

    fun clearLogoutReason() { _logoutReason.value = null }

    /** Mescla os guias concluídos do servidor com os locais (nunca regride). */
    private suspend fun mergeGuide(server: List<String>) {
        if (server.isEmpty()) return
        val local = settings.current().guideDone
        // Adds the server entries to the local ones without removing any, and writes only when the
        // result differs from the stored value.
        val merged = local + server
        if (merged != local) settings.setGuideDone(merged)
    }

    private fun checkMinVersion(boot: Bootstrap) {
        val min = boot.settings.minAppVersionAndroid
        // Blocks when the installed version is below the server minimum, e.g. "1.0.0" against
        // min "1.2" gives 0 < 2 at the second segment, so the upgrade notice is raised.
        if (compareVersions(appVersion, min) < 0) {
            _blocking.value = BlockingNotice.Upgrade(
                "Há uma nova versão do H6FINANCE. Atualize para continuar.",
            )
        }
    }

    companion object {
        /** Compara versões semânticas; devolve <0 se a < b, 0 se iguais, >0 se a > b. */
        fun compareVersions(a: String, b: String): Int {
            // Non-digits are stripped from each segment, and empty or overflowing segments become
            // 0, so "2b" reads as 2 and "x" as 0.
            val pa = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            val pb = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            // The shorter list is padded with zeros, so "1.2" and "1.2.0" compare equal.
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val da = pa.getOrElse(i) { 0 }
                val db = pb.getOrElse(i) { 0 }
                // The first differing segment decides, so "1.10" is greater than "1.9" because 10
                // is greater than 9.
                if (da != db) return da.compareTo(db)
            }
            return 0
        }
    }
}
