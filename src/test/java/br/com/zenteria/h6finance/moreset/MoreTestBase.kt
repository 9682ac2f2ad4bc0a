package br.com.zenteria.h6finance.moreset

import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.MainActivity
import br.com.zenteria.h6finance.AppTest
import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.stub.UserRec
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen keeps the whole More list composed, so every row can be tapped without scrolling
 * (height only: a width qualifier freezes text fields in dialogs, robolectric/robolectric#8460). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2400dp")
abstract class MoreTestBase : AppTest() {
    protected lateinit var activity: ActivityScenario<MainActivity>

    /** Signs in (notification prompt and the tours in [toursDone] already seen) and opens the More tab. */
    protected fun openMore(
        pro: Boolean = false,
        toursDone: Set<String> = setOf("home", "lancamentos", "novo", "clientes", "cliente_detalhe", "mais"),
        before: (UserRec) -> Unit = {},
    ): UserRec {
        val user = signedIn(pro = pro)
        before(user)
        runBlocking {
            container.settings.setNotificationsAsked()
            container.settings.setGuideDone(toursDone)
        }
        activity = launch()
        click(app.getString(R.string.nav_more))
        waitText("Ferramentas")
        return user
    }

    protected fun prefs() = runBlocking { container.settings.current() }

    protected fun toggle(index: Int) {
        compose.onAllNodes(isToggleable())[index].performClick()
        compose.waitForIdle()
    }

    /** The activity the app starts while [action] runs (earlier ones are dropped). */
    protected fun started(action: () -> Unit): Intent? {
        while (shadowOf(app).nextStartedActivity != null) Unit
        action()
        return shadowOf(app).nextStartedActivity
    }
}
