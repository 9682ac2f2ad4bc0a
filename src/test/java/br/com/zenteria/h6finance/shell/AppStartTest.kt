/*
 * Walks a new install end to end: the onboarding pages, sign-up, Home, then each navigation route
 * in turn. Each route runs inside route(), which records a failure with its name and the first
 * line of its message instead of stopping, so a single run lists every broken route in the final
 * assertion. fromMore opens a More row, waits until More has left the screen, checks the
 * destination title and goes back; back goes through scenarioBack, which the test sets once the
 * activity scenario exists.
 */
package br.com.zenteria.h6finance.shell

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The app starts: onboarding, sign-up, Home with the bottom bar, then every NavHost route opens
 * (a tall screen keeps the whole More list composed).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class AppStartTest : ShellTest() {

    /** Fecha o tour guiado quando ele abre sozinho sobre a tela. */
    private fun skipGuide() {
        // Waiting first lets a tour that opens after composition show up before counting "Pular".
        compose.waitForIdle()
        if (count("Pular") > 0) tap("Pular")
    }

    /** Abre uma linha da tela Mais e espera a tela de destino mostrar [title] (Mais já fora da tela). */
    private fun fromMore(row: String, title: String) {
        tap("Mais")
        skipGuide()
        // "Aparência" only appears on More, so it marks More as the screen shown.
        see("Aparência")
        // A linha pode ficar sob a barra inferior (sobreposta ao conteúdo): aciona o clique pela semântica.
        compose.onAllNodes(hasText(row) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // Steps the test clock 50 ms per poll until "Aparência" is gone, meaning navigation left
        // More; 30 s at most.
        compose.waitUntil(30_000) { compose.mainClock.advanceTimeBy(50); count("Aparência") == 0 }
        see(title)
        // Returns to More so the next route starts from the same place.
        back()
    }

    private fun back() {
        // Does nothing until the test assigns scenarioBack.
        scenarioBack()
        compose.waitForIdle()
    }

    @Test
    fun startsRegistersAndOpensEveryRoute() {
        val scenario = launch()
        scenarioBack = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        see("A receber e a pagar")
        tap("Próximo")
        tap("Próximo")
        see("Seus clientes em dia")
        tap("Começar")
        tap("Não tem conta? Criar conta")
        type("Nome", "Bruno Inicio")
        type("E-mail", "bruno.inicio@h6.test")
        type("Senha (mín. 8 caracteres)", "segredo123")
        type("Confirmar senha", "segredo123")
        tap("Criar conta")
        waitHome()
        see("Bruno", substring = true)

        val failed = mutableListOf<String>()
        fun route(name: String, open: () -> Unit) {
            // runCatching catches any Throwable, failed assertions included, so later routes still
            // run.
            runCatching(open).onFailure { failed += "$name: ${it.message?.lineSequence()?.first()}" }
        }
        // At least two "Lançamentos" nodes means the screen title shows next to the bottom bar
        // label.
        route("transactions") { tap("Lançamentos"); skipGuide(); compose.waitUntil(30_000) { count("Lançamentos") >= 2 } }
        route("more") { tap("Mais"); skipGuide(); compose.waitUntil(30_000) { count("Mais") >= 2 } }
        route("reports") { fromMore("Relatórios", "Relatórios") }
        route("calendar") { fromMore("Calendário", "Calendário") }
        route("budgets") { fromMore("Orçamentos", "Orçamentos") }
        route("goals") { fromMore("Metas", "Metas") }
        route("categories") { fromMore("Categorias", "Categorias") }
        route("accounts") { fromMore("Contas e carteiras", "Contas") }
        route("paywall") { fromMore("Assinar", "H6FINANCE Pro") }
        route("profile") { fromMore("Perfil", "Perfil") }
        route("notifications") { fromMore("Notificações", "Notificações") }
        // This row's screen is titled Notificações as well, so the check only tells that some such
        // screen opened.
        route("notif_prefs") { fromMore("Lembretes e e-mails", "Notificações") }
        route("security") { fromMore("Segurança", "Segurança") }
        route("juros") { fromMore("Juros e multa", "Juros e multa") }
        route("dizimo") { fromMore("Dízimo e primícias", "Dízimo e primícias") }
        route("export") { fromMore("Exportar CSV", "Exportar CSV") }
        route("home") { tap("Início"); see("Bruno", substring = true) }
        // Clientes é do plano Pro: só o teste torna o usuário pagante.
        synchronized(store) { store.userByEmail("bruno.inicio@h6.test")!!.plan = "pro" }
        runBlocking { container.session.refresh(true) }
        route("clients") { tap("Clientes"); skipGuide(); compose.waitUntil(30_000) { count("Clientes") >= 2 } }
        route("client_edit") {
            tap("Clientes")
            compose.onAllNodes(hasContentDescription("Novo cliente")).onFirst().performClick()
            see("Novo cliente")
            back()
        }
        route("client/{codigo}") {
            // Setting pendingDeepLink sends the app to a client code absent from store; the screen
            // must still show "Cliente".
            container.pendingDeepLink.value = Uri.parse("h6finance://cliente/nao-existe")
            see("Cliente")
        }
        // Comparing with an empty list prints every failed route in one message.
        assertEquals(emptyList<String>(), failed)
    }

    private var scenarioBack: () -> Unit = {}
}
