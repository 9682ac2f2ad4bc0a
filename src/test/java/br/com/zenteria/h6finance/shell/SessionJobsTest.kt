/*
 * Runs the sign-in journeys end to end under Robolectric: first launch, onboarding, sign-up,
 * sign-in by e-mail or username, Google and Apple buttons, password reset and a revoked session.
 * Each test sets up state through the container's settings and the shared `store`, starts the app
 * with `launch`, drives it through the `tap`, `type` and `see` helpers, then checks both the
 * screen and the store or token store. Records are created or removed in `store` under
 * `synchronized(store)`. Tests that restart the app call `closeApp` before the next `launch`.
 */
package br.com.zenteria.h6finance.shell

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Start, onboarding, sign-up, sign-in, social sign-in, password reset, expiry. */
@RunWith(AndroidJUnit4::class)
class SessionJobsTest : ShellTest() {

    /**
     * Only sets the onboarding flag, so `launch` skips the pager; j01 then shows the login screen,
     * so no token is held at that point.
     */
    private fun loggedOut() = runBlocking { container.settings.setOnboardingDone() }

    @Test
    fun j01_launchWithoutTokenShowsLogin_withSavedTokenRestoresHome() {
        loggedOut()
        launch()
        see("Seu dinheiro, sob controle.")
        // Ends the first run so the next `launch` starts the app again, this time with the session
        // that `signedIn` saves.
        closeApp()

        val user = signedIn("Rita Restaura")
        launch()
        waitHome()
        see("Rita", substring = true)
        // O tour pulado fica salvo no aparelho e na conta.
        compose.waitUntil(30_000) { "home" in user.guideDone }
        // The skipped tour must also be in the device's own settings, not only in the account's
        // `guideDone`.
        assertTrue("home" in runBlocking { container.settings.current().guideDone })
    }

    @Test
    fun j02_onboardingNextAndSkipThenNeverAgain() {
        // No `loggedOut()` here, so onboarding is not yet done and the pager opens first.
        launch()
        see("A receber e a pagar")
        tap("Próximo")
        see("Contas fixas e parcelas")
        tap("Pular")
        see("Seu dinheiro, sob controle.")
        assertTrue(runBlocking { container.settings.current().onboardingDone })
        closeApp()

        launch()
        see("Seu dinheiro, sob controle.")
        // Proves the pager is gone for good: no node with "Pular" exists on the second launch.
        assertTrue(compose.onAllNodes(hasText("Pular")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun j03_registerChecksThenCreatesAccount() {
        loggedOut()
        launch()
        tap("Não tem conta? Criar conta")
        // Submitting with every field empty hits the name check first.
        tap("Criar conta")
        see("Informe seu nome.")
        type("Nome", "Rui Novo")
        type("E-mail", "rui@h6.test")
        type("Senha (mín. 8 caracteres)", "curta")
        type("Confirmar senha", "curta")
        // "curta" has 5 characters, below the 8 minimum.
        tap("Criar conta")
        see("A senha precisa ter pelo menos 8 caracteres.")
        // `type` appends without clearing, so the password becomes "curta123" (8 characters) while
        // the confirmation stays "curta", which triggers the mismatch.
        type("Senha (mín. 8 caracteres)", "123")
        tap("Criar conta")
        see("As senhas não conferem.")
        // The confirmation also becomes "curta123", so both match.
        type("Confirmar senha", "123")
        tap("Criar conta")
        waitHome()
        val user = store.userByEmail("rui@h6.test")!!
        assertEquals("Rui Novo" to "curta123", user.name to user.password)
        assertTrue(container.tokenStore.hasToken)
    }

    @Test
    fun j04_loginChecksWrongPasswordThenUsername() {
        val user = synchronized(store) { store.createUser("Lia Login", "lia.login@h6.test", "segredo123") }
        loggedOut()
        launch()
        tap("Entrar")
        see("Informe e-mail (ou usuário) e senha.")
        type("E-mail ou usuário", "lia.login@h6.test")
        type("Senha", "errada123")
        tap("Entrar")
        see("E-mail/usuário ou senha incorretos.")
        // The field is cleared first because `type` only appends; it is found by the e-mail it now
        // holds.
        compose.onAllNodes(hasSetTextAction() and hasText("lia.login@h6.test")).onFirst().performTextClearance()
        // The same field takes the username that `createUser` gave the record.
        type("E-mail ou usuário", user.username)
        compose.onAllNodes(hasSetTextAction() and hasText("Senha")).onFirst().performTextClearance()
        type("Senha", "segredo123")
        tap("Entrar")
        waitHome()
        // A session with platform "android" shows that sign-in went through the API as this
        // client.
        assertTrue(store.sessions.values.any { it.userId == user.id && it.platform == "android" })
    }

    @Test
    fun j05_j06_googleSoon_appleOpensWebStartAndCallbackSignsIn() {
        loggedOut()
        launch()
        tap("Continuar com Google")
        see("O login com Google estará disponível em breve.")

        tap("Continuar com Apple")
        // Robolectric records the browser intent instead of opening it; `nextStartedActivity`
        // takes it off that record.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("${api.baseUrl}/auth/apple/web/start?platform=android", opened.data.toString())
        // O navegador segue o início do fluxo; o stand-in recusa e devolve o callback de erro.
        val start = URL(opened.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the callback URI can be read from the `Location` header.
        start.instanceFollowRedirects = false
        // O callback h6finance://auth reabre o app.
        fun callback(uri: String) {
            // Restarts the app with a VIEW intent carrying `uri`, as a deep link arriving from the
            // browser would.
            closeApp()
            launch(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }
        callback(start.getHeaderField("Location"))
        assertEquals("Login com Apple cancelado.", ShadowToast.getTextOfLatestToast())
        assertFalse(container.tokenStore.hasToken)

        // A null password gives an account with no password.
        val user = synchronized(store) { store.createUser("Ana Apple", "ana.apple@h6.test", null) }
        // The session is opened straight in the store, and its token goes in the URI fragment the
        // way a successful callback carries it.
        val token = synchronized(store) { store.openSession(user, "android", "web").token }
        callback("h6finance://auth#token=$token")
        waitHome()
        assertTrue(container.tokenStore.hasToken)
    }

    @Test
    fun j07_j08_resetCodeThenNewPasswordSignsIn() {
        val user = synchronized(store) { store.createUser("Caio Reset", "caio.reset@h6.test", "antiga123") }
        loggedOut()
        launch()
        tap("Esqueci minha senha")
        type("E-mail", "caio.reset@h6.test")
        tap("Enviar código")
        see("enviamos um código de 6 dígitos", substring = true)
        // The code is read from `resetCodes` under the e-mail; `first` of the stored pair is the
        // code.
        val code = synchronized(store) { store.resetCodes["caio.reset@h6.test"]!!.first }
        type("Código de 6 dígitos", code)
        type("Nova senha", "novinha123")
        type("Confirmar nova senha", "novinha123")
        tap("Salvar nova senha")
        waitHome()
        // `user` is the store's own record, so the reset shows up on it.
        assertEquals("novinha123", user.password)
        // The used code is removed from `resetCodes`.
        assertFalse("caio.reset@h6.test" in store.resetCodes)
    }

    @Test
    fun j09_revokedSessionReturnsToLoginWithReason() {
        val user = signedIn("Eva Expira")
        launch()
        waitHome()
        // Removing all of the user's sessions on the server side leaves the app holding a token
        // the server no longer accepts.
        synchronized(store) { store.sessions.values.removeAll { it.userId == user.id } }
        // A próxima chamada (abrir a aba Lançamentos) recebe 401 do servidor.
        tap("Lançamentos")
        see("Sua sessão expirou. Entre novamente.")
        see("Seu dinheiro, sob controle.")
        // The app drops the rejected token along with returning to login.
        assertFalse(container.tokenStore.hasToken)
    }
}
