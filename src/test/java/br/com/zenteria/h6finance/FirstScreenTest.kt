package br.com.zenteria.h6finance

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command: the API stand-in and the app under Robolectric (H6FinanceApp, then
 * MainActivity, as Android starts them), printing the texts of the first screen a new user sees.
 */
@RunWith(AndroidJUnit4::class)
class FirstScreenTest : AppTest() {
    @Test
    fun startsOnTheFirstScreen() {
        launch()
        waitText(app.getString(R.string.action_skip))
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("H6Finance — first screen (API stand-in at ${api.baseUrl}):")
        texts.distinct().forEach { println("  $it") }
        assertTrue(app.getString(R.string.onb_title_1) in texts)
    }
}
