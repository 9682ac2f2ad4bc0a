/*
 * Exercises SessionManager and SettingsStore through a freshly built AppContainer, against an
 * ApiStandIn started for each test or, for the version check, a bare HttpServer. The Application
 * is the plain Android one, so each test builds its own container, and the process-wide DataStore
 * is wiped first so no preference carries over.
 */
package br.com.zenteria.h6finance.core

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.core.model.AuthResponse
import br.com.zenteria.h6finance.core.session.BlockingNotice
import br.com.zenteria.h6finance.core.session.SessionState
import br.com.zenteria.h6finance.core.store.ThemeMode
import br.com.zenteria.h6finance.core.store.h6DataStore
import br.com.zenteria.h6finance.stub.ApiStandIn
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** SessionManager start, refresh, logout and version check; SettingsStore reads and writes. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SessionAndSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = ApiStandIn.start()
        System.setProperty("h6finance.api.url", api.baseUrl)
        runBlocking { app.h6DataStore.edit { it.clear() } }
    }

    @After
    fun tearDown() = api.stop()

    private fun token(email: String) = synchronized(api.store) {
        api.store.openSession(api.store.createUser("Bia", email, "segredo123"), "android", "teste").token
    }

    @Test
    fun startRefreshExpiryAndLogout() = runBlocking {
        val c = AppContainer(app)
        // No token is saved yet, so start ends logged out.
        c.session.start()
        assertEquals(SessionState.LoggedOut, c.session.state.value)
        val t = token("bia@h6.test")
        assertTrue(c.session.onAuthenticated(AuthResponse(token = t)))
        val logged = c.session.state.value as SessionState.LoggedIn
        assertEquals("Bia" to false, logged.boot.user.name to logged.fromCache)
        // without the server the bootstrap comes from the offline cache
        api.stop()
        assertTrue(c.session.refresh())
        assertTrue((c.session.state.value as SessionState.LoggedIn).fromCache)
        // back online, a revoked token (401 outside /auth/) ends the session with its reason
        api = ApiStandIn.start(api.port, api.store)
        synchronized(api.store) { api.store.sessions.remove(t) }
        // Any ordinary request now gets 401, and the session reacts asynchronously, hence the
        // polling wait.
        c.financeRepo.categories()
        waitFor { c.session.state.value == SessionState.LoggedOut }
        assertEquals("Sua sessão expirou. Entre novamente.", c.session.logoutReason.value)
        assertFalse(c.tokenStore.hasToken)
        // an explicit logout also ends the session on the server and clears the cache
        assertTrue(c.session.onAuthenticated(AuthResponse(token = token("cai@h6.test"))))
        // A new login clears the previous logout reason.
        assertEquals(null, c.session.logoutReason.value)
        c.session.logout()
        assertEquals(SessionState.LoggedOut, c.session.state.value)
        assertEquals(0, api.store.sessions.values.count { s -> api.store.users[s.userId]?.email == "cai@h6.test" })
        assertEquals(null, c.cache.read("/bootstrap"))
    }

    @Test
    fun serverMinimumVersionAboveTheAppBlocksWithUpgrade() = runBlocking {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path gets the same bootstrap, whose min_app_version_android of 1.2 is above the
        // installed version, so start logs in but blocks with Upgrade.
        server.createContext("/") { ex ->
            val body = """{"ok":true,"data":{"user":{"id":"1","name":"Bia"},"settings":{"min_app_version_android":"1.2"}}}"""
                .toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("h6finance.api.url", "http://127.0.0.1:${server.address.port}/api/v1")
        val c = AppContainer(app)
        c.tokenStore.save("abc")
        c.session.start()
        assertTrue(c.session.state.value is SessionState.LoggedIn)
        assertTrue(c.session.blocking.value is BlockingNotice.Upgrade)
        // once the installed app meets the minimum, nothing blocks
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.2"
        val updated = AppContainer(app)
        updated.session.start()
        server.stop(0)
        assertTrue(updated.session.state.value is SessionState.LoggedIn)
        assertEquals(null, updated.session.blocking.value)
    }

    @Test
    fun settingsDefaultsWritesAndLogoutReset() = runBlocking {
        val c = AppContainer(app)
        val s = c.settings
        assertEquals(ThemeMode.SYSTEM, s.current().theme)
        s.setTheme(ThemeMode.DARK); s.setSecureScreen(true); s.setOnboardingDone()
        s.setBiometric(true); s.setHideValues(true)
        // addGuideDone returns the accumulated set: adding "home", then "clientes", gives both.
        assertEquals(setOf("home", "clientes"), s.addGuideDone("home").let { s.addGuideDone("clientes") })
        val before = s.current()
        // setBiometric(true) also marks biometric as offered.
        assertTrue(before.biometricEnabled && before.biometricOffered && before.hideValues)
        // resetForLogout keeps theme, secure screen and onboarding, but clears the biometric
        // flags, hidden values and seen tours.
        s.resetForLogout()
        val after = s.current()
        assertEquals(ThemeMode.DARK, after.theme)
        assertTrue(after.secureScreen && after.onboardingDone)
        assertFalse(after.biometricEnabled || after.biometricOffered || after.hideValues)
        assertTrue(after.guideDone.isEmpty())
    }

    /**
     * Polls for up to five seconds, idling the main looper each pass so posted work runs, then
     * asserts, failing if the condition never held.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(cond())
    }
}
