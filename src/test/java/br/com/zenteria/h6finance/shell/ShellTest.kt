package br.com.zenteria.h6finance.shell

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import br.com.zenteria.h6finance.AppTest
import org.robolectric.annotation.Config

/** Helpers of the shell's job tests: a phone-sized screen, generous waits, scrolling taps. */
@Config(qualifiers = "w411dp-h891dp")
abstract class ShellTest : AppTest() {

    protected fun see(text: String, substring: Boolean = false) = waitText(text, substring, timeoutMs = 30_000)

    protected fun count(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().size

    /** Toca no controle com [text], rolando a tela até ele antes (formulários passam da altura da tela). */
    protected fun tap(text: String) {
        see(text)
        val node = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst()
        runCatching { node.performScrollTo() } // só dentro de uma área rolável
        node.performClick()
        compose.waitForIdle()
    }

    protected fun type(label: String, value: String) {
        see(label)
        compose.onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performScrollTo().performTextInput(value)
    }

    /**
     * Home com a barra inferior, após os prompts pós-login (biometria; notificações no API 33+) e o
     * tour do Início, que abre sozinho na primeira vez e é pulado aqui.
     */
    protected fun waitHome() {
        see("Início")
        see("Lançamentos")
        tap("Depois")
        tap("Agora não")
        tap("Pular")
    }
}
