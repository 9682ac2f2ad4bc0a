package br.com.zenteria.h6finance.tools

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import br.com.zenteria.h6finance.AppTest
import br.com.zenteria.h6finance.stub.TxRec
import br.com.zenteria.h6finance.stub.UserRec
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Config

/**
 * Base of the tools tests: the screens are opened from the "Ferramentas" list of the More tab, on a
 * tall phone screen so that most of each screen is in view.
 */
@Config(qualifiers = "w360dp-h1200dp")
abstract class ToolsTest : AppTest() {

    /**
     * Opens the tool [label] as a returning user: the post-login prompts answered and the Home and
     * More tours seen (they would cover the screen), then Mais › Ferramentas › [label].
     */
    protected fun openTool(label: String) {
        runBlocking {
            container.settings.setBiometricOffered()
            container.settings.setNotificationsAsked()
            container.settings.setGuideDone(setOf("home", "mais"))
        }
        launch()
        click("Mais")
        scrollTo(label)
        // Scrolled into the list's view, the row can still lie under the floating bottom bar, so it is
        // tapped through its click action rather than at its centre.
        compose.onNode(hasText(label) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * Swipes the screen's list until a node with [text] lies inside it: down the list, or back up
     * with [up]. (The lazy lists here don't answer the scroll-to-index action under Robolectric.)
     */
    protected fun scrollTo(text: String, up: Boolean = false) {
        val list = compose.onNode(hasScrollToNodeAction())
        repeat(12) {
            val view = list.fetchSemanticsNode().boundsInRoot
            val hit = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().firstOrNull()?.boundsInRoot
            if (hit != null && hit.top >= view.top && hit.bottom <= view.bottom) return
            list.performTouchInput {
                val (from, to) = if (up) top + height / 4 to bottom - height / 4 else bottom - height / 4 to top + height / 4
                swipe(Offset(centerX, from), Offset(centerX, to), durationMillis = 600)
            }
            compose.waitForIdle()
        }
        throw AssertionError("\"$text\" not reached by scrolling")
    }

    /** Replaces the text of the field labelled [label]. */
    protected fun type(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
        compose.waitForIdle()
    }

    protected fun waitStore(cond: () -> Boolean) = compose.waitUntil(10_000) { synchronized(store) { cond() } }

    protected fun <T> inStore(block: () -> T): T = synchronized(store) { block() }

    /** A manual transaction of [user] in the category named [categoria]. */
    protected fun addTx(user: UserRec, tipo: String, descricao: String, valor: Double, data: LocalDate, categoria: String, realizada: Boolean) =
        inStore {
            store.transactions += TxRec(store.nextId(), user.id, tipo, descricao, valor, data).apply {
                categoriaId = store.categories.first { it.userId == user.id && it.tipo == tipo && it.nome == categoria }.id
                if (realizada) status = "realizada"
            }
        }
}
