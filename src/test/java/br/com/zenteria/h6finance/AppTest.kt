package br.com.zenteria.h6finance

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.zenteria.h6finance.core.store.h6DataStore
import br.com.zenteria.h6finance.stub.ApiStandIn
import br.com.zenteria.h6finance.stub.UserRec
import br.com.zenteria.h6finance.ui.guide.GuideSteps
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule

/**
 * Base of the job tests: the API stand-in runs in-process and the app points at it through the
 * `h6finance.api.url` setting; each test starts the app as a user would, from [MainActivity].
 */
abstract class AppTest {
    // Effects run on a standard test dispatcher driven by the rule's clock, so coroutines resume on
    // the main thread after a network call, as they do in the app.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    protected val app: H6FinanceApp get() = ApplicationProvider.getApplicationContext()
    protected val container get() = app.container
    protected val store get() = api.store
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun clearLocalPrefs() {
        // DataStore keeps one instance per process, so local preferences would leak between tests.
        runBlocking { app.h6DataStore.edit { it.clear() } }
    }

    @After
    fun closeApp() {
        scenario?.close()
        scenario = null
    }

    /** A user with a live session saved in the app, as after a login (onboarding already seen). */
    protected fun signedIn(name: String = "Ana Teste", pro: Boolean = false): UserRec {
        val user = synchronized(store) {
            store.createUser(name, "user${++seq}@h6.test", "segredo123").also {
                if (pro) it.plan = "pro"
            }
        }
        val token = synchronized(store) { store.openSession(user, "android", "Robolectric").token }
        container.tokenStore.save(token)
        runBlocking { container.settings.setOnboardingDone() }
        return user
    }

    /** As a returning user: every tour and both post-login prompts already seen, so nothing covers the screen. */
    protected fun toursAndPromptsSeen() = runBlocking {
        container.settings.setGuideDone(GuideSteps.allKeys.toSet())
        container.settings.setNotificationsAsked()
        container.settings.setBiometricOffered()
    }

    /** Starts [MainActivity] (the launcher, or with [intent]) and waits for the first frame. */
    protected fun launch(intent: Intent? = null): ActivityScenario<MainActivity> {
        val s = if (intent == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch<MainActivity>(intent.setClass(app, MainActivity::class.java))
        scenario = s
        compose.waitForIdle()
        return s
    }

    /**
     * Waits until [text] shows (screens load from the stand-in on background threads), stepping the
     * test clock, which stands still while nothing animates.
     */
    protected fun waitText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000): SemanticsNodeInteraction {
        waitFor(timeoutMs) { shown(text, substring) }
        return compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).onFirst()
    }

    /** Waits until no node shows [text], stepping the clock as [waitText] does. */
    protected fun waitGone(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
        waitFor(timeoutMs) { !shown(text, substring) }

    /** Waits until [condition] holds, stepping the clock as [waitText] does. */
    protected fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(timeoutMs) { compose.mainClock.advanceTimeBy(50); condition() }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    protected fun click(text: String, substring: Boolean = false) {
        waitText(text, substring)
        compose.onAllNodesWithText(text, substring = substring).onFirst().performClick()
        compose.waitForIdle()
    }

    companion object {
        lateinit var api: ApiStandIn
        private var seq = 0

        @JvmStatic
        @BeforeClass
        fun startApi() {
            api = ApiStandIn.start()
            System.setProperty("h6finance.api.url", api.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopApi() {
            api.stop()
        }
    }
}
