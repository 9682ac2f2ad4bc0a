/*
 * UI tests for the More tab, built on MoreTestBase, whose openMore signs in, opens the tab and
 * returns the user record. Each test drives the screen and then checks the effect where it lands:
 * local prefs, the server-side user or sessions, the session state, or the Intent the screen
 * started. Waits poll up to five seconds because saving prefs and server calls finish after the
 * click.
 */
package br.com.zenteria.h6finance.moreset

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.core.session.SessionState
import br.com.zenteria.h6finance.core.store.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** More tab: plan card, theme, tours, help links, logout and account deletion. */
class MoreScreenTest : MoreTestBase() {

    /**
     * A Free user sees the plan card's call to action, and "Assinar" opens the Pro paywall.
     */
    @Test
    fun freePlanCardLeadsToPaywall() {
        val user = openMore()
        waitText(user.name)
        waitText(user.email)
        waitText("Grátis")
        waitText("Seja H6FINANCE Pro")
        click("Assinar")
        waitText("H6FINANCE Pro")
    }

    @Test
    fun themeChoiceIsSavedAndShown() {
        openMore()
        click("Aparência")
        val radios = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))
        // Picks the radio by the enum's ordinal, so the dialog must list its options in ThemeMode
        // declaration order.
        radios[ThemeMode.DARK.ordinal].performClick()
        compose.waitForIdle()
        compose.waitUntil(5_000) { prefs().theme == ThemeMode.DARK }
        // the dialog closed and the row shows the new choice
        waitGone("Seguir o sistema")
        waitText("Escuro")
    }

    @Test
    fun tourRunsOnceHelpReplaysAndFullTourResets() {
        // Every other tour is marked done, so only the "mais" tour starts on its own.
        val user = openMore(toursDone = setOf("home", "lancamentos", "novo", "clientes", "cliente_detalhe"))
        // the "mais" tour starts by itself; skipping marks it done here and on the server
        waitText("Seu perfil e plano")
        click("Pular")
        // Skipping has to reach both the local prefs and the server's user record.
        compose.waitUntil(5_000) { "mais" in prefs().guideDone && "mais" in user.guideDone }
        // the "?" button replays it
        compose.onNodeWithContentDescription("Ajuda").performClick()
        waitText("Seu perfil e plano")
        click("Pular")
        // "Ver tour completo" clears every tour and goes Home
        click("Ver tour completo")
        // A full tour reset clears both lists and leaves the More tab. The tab is considered left
        // once "Ferramentas" is no longer on screen.
        compose.waitUntil(5_000) { prefs().guideDone.isEmpty() && user.guideDone.isEmpty() }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Ferramentas")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun helpTermsAndPrivacyOpenMailAndCustomTabs() {
        openMore()
        // started captures the Intent fired by the click. The !! fails the test if no Intent was
        // started.
        val mail = started { click("Ajuda e suporte") }!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("Ajuda H6FINANCE (Android 1.0.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // Terms and privacy open their pages with the URL as the Intent's data.
        assertEquals("https://app.example/legal/termos.php", started { click("Termos de uso") }!!.dataString)
        assertEquals("https://app.example/legal/privacidade.php", started { click("Privacidade") }!!.dataString)
    }

    @Test
    fun legacyUserOpensTheOldSystemLinks() {
        // The before hook marks the user legacy before the screen opens, which adds the extra
        // account links.
        openMore(before = { it.isLegacy = true })
        waitText("Conta principal")
        assertEquals("https://app.example/legado/", started { click("Sistema antigo") }!!.dataString)
    }

    @Test
    fun logoutAsksThenEndsTheSession() {
        val user = openMore()
        click("Sair")
        waitText("Sair da conta?")
        click("Cancelar")
        // Cancelling keeps the user logged in.
        assertTrue(container.session.state.value is SessionState.LoggedIn)
        click("Sair")
        // The row and the dialog button both read "Sair", and onLast picks the dialog's confirm
        // button.
        compose.onAllNodes(hasText("Sair") and hasClickAction()).onLast().performClick()
        compose.waitUntil(5_000) { container.session.state.value == SessionState.LoggedOut }
        waitText(app.getString(R.string.auth_login))
        // Logging out also removes the user's sessions on the server.
        assertTrue(store.sessions.values.none { it.userId == user.id })
    }

    @Test
    fun deleteAccountNeedsExcluirTyped() {
        val user = openMore()
        click("Excluir conta")
        waitText("Digite EXCLUIR para confirmar.")
        // The confirm button stays disabled until the exact word is typed into the only text
        // field.
        val confirm = compose.onNode(hasText("Excluir") and hasClickAction())
        confirm.assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("EXCLUIR")
        confirm.assertIsEnabled().performClick()
        compose.waitUntil(5_000) { container.session.state.value == SessionState.LoggedOut }
        waitText(app.getString(R.string.auth_login))
        // Deleting the account removes the user from the server store and returns to the login
        // screen.
        assertFalse(store.users.containsKey(user.id))
    }
}
