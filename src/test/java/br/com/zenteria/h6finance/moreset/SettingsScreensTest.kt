/*
 * Exercises the settings screens reached from the More tab: each test signs in through openMore,
 * taps a row by its label, drives text fields, switches or steppers, then waits for the
 * confirmation text before checking the server's user record, the stored preferences, the window
 * flags or the intent the app started. Text fields are found by their label through field(), while
 * switches are picked by position among toggleable nodes, so the order of switches on a screen is
 * part of what these tests rely on. Records are added to store inside synchronized(store), and
 * assertions read the UserRec that openMore returns.
 */
package br.com.zenteria.h6finance.moreset

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import br.com.zenteria.h6finance.R
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import br.com.zenteria.h6finance.stub.TxRec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Settings screens reached from More. */
class SettingsScreensTest : MoreTestBase() {

    /**
     * Matches only nodes that accept text and show label; onNode fails if two such fields carry
     * the same text.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun profileSavesNameAndPhone() {
        val user = openMore()
        click("Perfil")
        waitText("E-mail / usuário")
        // The spaces around the name are there on purpose: the assertion expects "Bia Nova", so
        // the value is trimmed before it reaches the record.
        field("Nome").performTextReplacement("  Bia Nova ")
        field("Telefone").performTextReplacement("85 99999-0000")
        click("Salvar")
        waitText("Perfil atualizado")
        assertEquals("Bia Nova" to "85 99999-0000", user.name to user.phone)
        // back on More, the card shows the name the server returned
        waitText("Bia Nova")
    }

    @Test
    fun passwordChecksThenChanges() {
        val user = openMore()
        click("Segurança")
        waitText("Alterar senha")
        // "curta" has five characters, below the eight required, so this first save stops at the
        // length rule before the two fields are compared.
        field("Nova senha (mín. 8)").performTextReplacement("curta")
        click("Salvar senha")
        waitText("A senha precisa ter pelo menos 8 caracteres.")
        field("Nova senha (mín. 8)").performTextReplacement("novasenha1")
        field("Confirmar nova senha").performTextReplacement("novasenha2")
        click("Salvar senha")
        waitText("As senhas não conferem.")
        field("Confirmar nova senha").performTextReplacement("novasenha1")
        field("Senha atual").performTextReplacement("errada123")
        click("Salvar senha")
        waitText("Senha atual incorreta.")
        // A wrong current password leaves the record unchanged; segredo123 is the password the
        // signed-in user starts with, as this assertion pins down.
        assertEquals("segredo123", user.password)
        field("Senha atual").performTextReplacement("segredo123")
        click("Salvar senha")
        waitText("Senha alterada")
        assertEquals("novasenha1", user.password)
    }

    @Test
    fun otherSessionIsRevoked() {
        val user = openMore()
        // The second session is opened straight in store; its token is kept to prove it is removed
        // after Encerrar.
        val web = synchronized(store) { store.openSession(user, "web", "Chrome no PC") }
        click("Segurança")
        waitText("Este aparelho")
        waitText("Chrome no PC")
        click("Encerrar")
        waitText("Sessão encerrada")
        // The list refreshes after the snackbar, so this polls for up to 5 s until no node shows
        // the web session.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Chrome no PC")).fetchSemanticsNodes().isEmpty() }
        assertFalse(store.sessions.containsKey(web.token))
    }

    @Test
    fun biometricLockAndSecureScreenSwitches() {
        // The shadow makes BiometricManager report a strong biometric, which the security screen
        // needs before it offers the lock.
        val bm = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        bm.setCanAuthenticate(true)
        bm.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        openMore()
        click("Segurança")
        waitText("Desbloqueio por biometria")
        // biometrics: turning on asks for the fingerprint first
        toggle(0)
        // The preference stays off until the prompt succeeds, so tapping the switch alone saves
        // nothing.
        assertFalse(prefs().biometricEnabled)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // the prompt answers from outside Compose; under the test clock its coroutine runs on the next frame
        compose.waitForIdle()
        compose.mainClock.advanceTimeByFrame()
        compose.waitUntil(5_000) { prefs().biometricEnabled }
        toggle(0)
        compose.waitUntil(5_000) { !prefs().biometricEnabled }
        // screenshots: the window gets FLAG_SECURE at once
        toggle(1)
        compose.waitUntil(5_000) { prefs().secureScreen }
        compose.waitUntil(5_000) {
            var flags = 0
            // onActivity runs its block on the main thread; the flags are copied into the captured
            // variable so the condition can read them.
            activity.onActivity { flags = it.window.attributes.flags }
            // Infix and binds tighter than !=, so this tests the FLAG_SECURE bit of the window
            // flags.
            flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        }
    }

    /** With the lock on, coming back after 30 s away shows the lock screen; the fingerprint opens the app. */
    @Test
    fun lockAfterBeingAwayUnlocksWithBiometrics() {
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        // Android starts the process-lifecycle watcher from the manifest's startup provider; Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // The before block turns the lock on prior to launch, so the app starts with it already
        // enabled.
        openMore { runBlocking { container.settings.setBiometric(true) } }
        // CREATED stops the activity, which counts as the app going away.
        activity.moveToState(Lifecycle.State.CREATED)
        // 31 s of idle main looper is just past the 30 s away limit, so resuming must show the
        // lock screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        activity.moveToState(Lifecycle.State.RESUMED)
        waitText(app.getString(R.string.lock_title))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitForIdle()
        compose.mainClock.advanceTimeByFrame()
        waitGone(app.getString(R.string.lock_title))
        assertFalse(container.appLock.locked.value)
    }

    @Test
    fun jurosAreSaved() {
        val user = openMore()
        click("Juros e multa")
        click("% ao mês (pro-rata)")
        waitText("Juros ao mês")
        // Two steppers: the first is juros, the second multa. The assertion expects 2.0 after two
        // taps on the first and 0.5 after one tap on the second.
        val plus = compose.onAllNodesWithContentDescription("Aumentar")
        plus[0].performClick(); plus[0].performClick()
        plus[1].performClick()
        // The only switch on this screen; the assertion expects toleranciaDomingo false after it.
        toggle(0)
        click("Salvar")
        waitText("Juros atualizados")
        assertEquals(listOf<Any>("percent_mes", 2.0, 0.5, false), listOf(user.jurosTipo, user.jurosValor, user.multaPercent, user.toleranciaDomingo))
    }

    @Test
    fun titheSwitchSavesAtOnce() {
        val user = openMore()
        click("Dízimo e primícias")
        waitText("Mostrar dízimo e primícias")
        // No save button here: the switch alone writes dizimoEnabled to the server.
        toggle(0)
        waitText("Preferências salvas")
        assertTrue(user.dizimoEnabled)
    }

    @Test
    fun notificationPrefsAndSystemSettings() {
        val user = openMore()
        click("Lembretes e e-mails")
        waitText("Horário dos avisos")
        // The first switch is the morning e-mail, which the assertion expects off while push stays
        // on.
        toggle(0)
        // Moves the reminder hour later until it reads 09:00, saved as notifyHour 9.
        compose.onAllNodesWithContentDescription("Mais tarde")[0].performClick()
        waitText("09:00")
        click("Salvar")
        waitText("Preferências salvas")
        assertEquals(Triple(false, true, 9), Triple(user.morningEmail, user.pushEnabled, user.notifyHour))
        // started drops earlier launches, so the intent returned is the one this click sent; !!
        // fails the test if none was sent.
        val settings = started { click("Abrir ajustes de notificação do Android") }!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
    }

    @Test
    fun exportIsRefusedOnFreePlan() {
        openMore()
        click("Exportar CSV")
        // The wait runs inside started, so the refusal message is on screen before the check that
        // no activity was launched.
        assertNull(started { click("Gerar e compartilhar"); waitText("A exportação CSV está disponível no H6FINANCE Pro.") })
    }

    @Test
    fun proExportWritesAndSharesTheCsv() {
        openMore(pro = true) { u ->
            synchronized(store) { store.transactions += TxRec(store.nextId(), u.id, "saida", "Aluguel da sala", 1200.0, store.today()) }
        }
        click("Exportar CSV")
        // Three months covers the transaction dated today, so the export has at least that row.
        click("3 meses")
        val chooser = started { click("Gerar e compartilhar"); waitText("Exportação pronta") }!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed getParcelableExtra overload is deprecated on newer API levels; the untyped one
        // still works here.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream is a content URI from the app's FileProvider, not a raw file path.
        assertEquals("br.com.zenteria.h6finance.fileprovider", uri.authority)
        val csv = File(File(app.cacheDir, "exports"), uri.lastPathSegment!!).readText()
        // An outgoing "saida" of 1200.0 is written as -1.200,00, with dot for thousands and comma
        // for decimals, and the description is quoted.
        assertTrue(csv.contains("\"Aluguel da sala\"") && csv.contains("-1.200,00"))
    }
}
