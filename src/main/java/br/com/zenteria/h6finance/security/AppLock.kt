package br.com.zenteria.h6finance.security

import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import br.com.zenteria.h6finance.core.store.SettingsStore
import br.com.zenteria.h6finance.core.store.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Bloqueio por biometria: com a opção ligada e uma sessão salva, tranca o app ao abrir e
 * quando ele volta depois de ficar em segundo plano por [AWAY_MS]. [LockScreen] destranca.
 */
class AppLock(
    private val settings: SettingsStore,
    private val tokenStore: TokenStore,
    private val scope: CoroutineScope,
) {
    private val _locked = MutableStateFlow(false)
    val locked: StateFlow<Boolean> = _locked.asStateFlow()

    private var backgroundAt = 0L

    /** Observa o processo: ao voltar do segundo plano, tranca se ficou fora tempo demais. */
    fun install() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                backgroundAt = SystemClock.elapsedRealtime()
            }

            override fun onStart(owner: LifecycleOwner) {
                if (backgroundAt > 0 && SystemClock.elapsedRealtime() - backgroundAt >= AWAY_MS) lockIfEnabled()
            }
        })
    }

    fun lockOnLaunchIfNeeded() = lockIfEnabled()

    fun unlock() {
        _locked.value = false
    }

    private fun lockIfEnabled() {
        scope.launch {
            if (tokenStore.hasToken && settings.current().biometricEnabled) _locked.value = true
        }
    }

    private companion object {
        const val AWAY_MS = 30_000L
    }
}
