/*
 * Shared base for the Home, Transactions and editor UI tests, built on AppTest's signed-in user,
 * in-memory store and compose rule. start() runs the setup in a fixed order: sign in, mark tours
 * and prompts as seen, seed data, enable touch mode, then launch. The seed lambda runs before
 * launch, so the first screen already sees the seeded rows. The tx, series and rows helpers write
 * and read the store under its lock, and until() waits for the UI's effect to reach the store. The
 * tap and typing helpers wait for a node to appear and then act on the first match.
 */
package br.com.zenteria.h6finance.hometx

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.platform.app.InstrumentationRegistry
import br.com.zenteria.h6finance.AppTest
import br.com.zenteria.h6finance.stub.TxRec
import br.com.zenteria.h6finance.stub.UserRec
import br.com.zenteria.h6finance.stub.ZONE
import java.time.LocalDate

/** Shared steps of the Home / Transactions / editor job tests (tours and post-login prompts already seen). */
abstract class HometxTest : AppTest() {
    /**
     * A getter, so each read takes the current date in the stub's ZONE.
     */
    protected val today: LocalDate get() = LocalDate.now(ZONE)
    /**
     * Set by start(). Any helper that reads user.id before start() throws.
     */
    protected lateinit var user: UserRec

    /**
     * The seed runs after sign-in, because catId and tx need user.id, and before launch, so the
     * app loads the seeded rows.
     */
    protected fun start(pro: Boolean = false, seed: () -> Unit = {}) {
        user = signedIn(pro = pro)
        toursAndPromptsSeen()
        seed()
        // Touch mode from the start, as on a phone (otherwise sheets open with keyboard-focus tooltips).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        launch()
    }

    /**
     * Uses first, so a missing category throws NoSuchElementException and fails the test.
     */
    protected fun catId(tipo: String, nome: String): Long =
        synchronized(store) { store.categories.first { it.userId == user.id && it.tipo == tipo && it.nome == nome }.id }

    protected fun tx(
        tipo: String, desc: String, valor: Double, data: LocalDate = today,
        status: String = "prevista", cat: String? = null, more: TxRec.() -> Unit = {},
    ): TxRec {
        val c = cat?.let { catId(tipo, it) }
        return synchronized(store) {
            // more() runs after status and category are set, so it can override them before the
            // record is added to the store.
            TxRec(store.nextId(), user.id, tipo, desc, valor, data).also {
                it.status = status; it.categoriaId = c; it.more(); store.transactions += it
            }
        }
    }

    /** Three monthly occurrences of one series, all still previstas. */
    protected fun series(desc: String, valor: Double) = (0L..2L).map { i ->
        tx("saida", desc, valor, today.plusMonths(i)) { periodicidade = "mensal"; recorrenciaId = "serie-$desc" }
    }

    protected fun rows(desc: String) = synchronized(store) { store.transactions.filter { it.userId == user.id && it.descricao == desc } }

    /**
     * Waits up to 10 seconds, running the check under the store's lock so it does not read the
     * store while it is being changed.
     */
    protected fun until(check: () -> Boolean) = compose.waitUntil(10_000) { synchronized(store) { check() } }

    // The test window is tall enough for the whole editor sheet, so nothing needs scrolling.
    private fun SemanticsNodeInteraction.go() {
        performClick()
        compose.waitForIdle()
    }

    protected fun tapDesc(desc: String) {
        // Waits up to 10 seconds for any node with the description, then acts on the first match.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(desc)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(desc).onFirst().go()
    }

    /**
     * Each character is tapped as a keypad key found by its content description, so "12" taps "1"
     * and then "2".
     */
    protected fun keys(digits: String) = digits.forEach { tapDesc("$it") }

    protected fun type(label: String, value: String) {
        waitText(label)
        // The field is found by its text label and input goes to the first editable match.
        compose.onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performTextInput(value)
    }

    protected fun longPress(text: String) {
        waitText(text)
        compose.onAllNodesWithText(text).onFirst().performTouchInput { longClick() }
        compose.waitForIdle()
    }
}
