/*
 * Checks login, sign-up, password-reset and Google input locally, then runs the matching
 * repository call in viewModelScope and folds the outcome into one immutable AuthUiState published
 * as a StateFlow. Each network path sets busy before launching and clears it when its result is
 * handled, mostly through finish, which passes a successful response to the session. Reset reads
 * the resetEmail that a successful forgot stored earlier. Apple sign-in only clears messages and
 * hands off, without touching busy.
 */
package br.com.zenteria.h6finance.auth

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.model.AuthResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the login/cadastro flow. On a successful login/register/reset/social,
 * the session is notified (no manual screen navigation).
 *
 * The API error message is the user-facing string, shown verbatim.
 */
class AuthViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Every change goes through update with copy, so each change is an atomic replace of the whole
     * state.
     */
    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun setMode(mode: AuthMode) {
        // Changing mode drops any error or info, so a message from one screen is not shown on the
        // next.
        _state.update { it.copy(mode = mode, error = null, info = null) }
    }

    fun clearMessages() {
        _state.update { it.copy(error = null, info = null) }
    }

    private fun emailValid(e: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(e.trim())

    fun login(login: String, password: String) {
        // Only blankness is checked, because the login may be either an e-mail or a user name.
        if (login.isBlank() || password.isBlank()) {
            _state.update { it.copy(error = "Informe e-mail (ou usuário) e senha.") }
            return
        }
        // busy is set before the coroutine starts, so the state shows progress at once, and finish
        // clears it.
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch { finish(container.authRepo.login(login, password)) }
    }

    fun register(name: String, email: String, password: String, confirm: String) {
        // Rules are checked in order and only the first failure is reported. For example, a blank
        // name with a bad e-mail reports only the name. Password length counts untrimmed
        // characters.
        val vErr = when {
            name.isBlank() -> "Informe seu nome."
            !emailValid(email) -> "Informe um e-mail válido."
            password.length < 8 -> "A senha precisa ter pelo menos 8 caracteres."
            password != confirm -> "As senhas não conferem."
            else -> null
        }
        if (vErr != null) {
            _state.update { it.copy(error = vErr) }
            return
        }
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch { finish(container.authRepo.register(name, email, password)) }
    }

    fun forgot(email: String) {
        if (!emailValid(email)) {
            _state.update { it.copy(error = "Informe um e-mail válido.") }
            return
        }
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            // This result skips finish because success does not authenticate. It moves to
            // FORGOT_CODE and stores the trimmed e-mail for reset.
            when (val r = container.authRepo.forgot(email)) {
                is ApiResult.Ok -> {
                    _state.update {
                        it.copy(
                            mode = AuthMode.FORGOT_CODE,
                            busy = false,
                            resetEmail = email.trim(),
                            info = "Se houver uma conta com esse e-mail, enviamos um código de 6 dígitos (válido por 15 minutos)."
                        )
                    }
                }
                is ApiResult.Err -> _state.update { it.copy(busy = false, error = r.error.message) }
            }
        }
    }

    fun reset(code: String, password: String, confirm: String) {
        val vErr = when {
            // Only the trimmed length is checked, not whether the characters are digits.
            code.trim().length != 6 -> "O código tem 6 dígitos."
            password.length < 8 -> "A nova senha precisa ter pelo menos 8 caracteres."
            password != confirm -> "As senhas não conferem."
            else -> null
        }
        if (vErr != null) {
            _state.update { it.copy(error = vErr) }
            return
        }
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            // resetEmail is read when the coroutine runs, taking the value stored by forgot's
            // success branch.
            val email = _state.value.resetEmail
            finish(container.authRepo.reset(email, code, password))
        }
    }

    /** Google: get an Android ID token then exchange it with the API. */
    fun google(activity: Activity) {
        // When Google is not configured, the message goes to info rather than error, and busy is
        // left unchanged.
        if (!GoogleAuth.isConfigured()) {
            _state.update { it.copy(error = null, info = "O login com Google estará disponível em breve.") }
            return
        }
        // Each outcome below resets busyProvider to null along with busy.
        _state.update { it.copy(busy = true, busyProvider = "google", error = null) }
        viewModelScope.launch {
            when (val g = GoogleAuth.signIn(activity)) {
                is GoogleSignInResult.Success -> finish(container.authRepo.google(g.idToken))
                // A cancelled sign-in clears progress and shows no message.
                GoogleSignInResult.Cancelled -> _state.update { it.copy(busy = false, busyProvider = null) }
                is GoogleSignInResult.Failure ->
                    _state.update { it.copy(busy = false, busyProvider = null, error = g.message) }
            }
        }
    }

    /** Apple: clears messages and hands off to [AppleAuth]. */
    fun apple(activity: Activity) {
        _state.update { it.copy(error = null, info = null) }
        // busy is not set here, so this view model shows no progress for Apple sign-in.
        AppleAuth.start(activity)
    }

    /** Persist session from a successful auth result, or surface the error. */
    private suspend fun finish(result: ApiResult<AuthResponse>) {
        when (result) {
            is ApiResult.Ok -> {
                // A false result from the session still clears busy but shows a generic
                // account-loading error.
                val ok = container.session.onAuthenticated(result.data)
                _state.update {
                    it.copy(
                        busy = false,
                        busyProvider = null,
                        error = if (ok) null else "Não foi possível carregar sua conta."
                    )
                }
            }
            is ApiResult.Err -> _state.update { it.copy(busy = false, busyProvider = null, error = result.error.message) }
        }
    }
}
