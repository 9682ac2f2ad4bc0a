/*
 * Checks the app's work outside its screens: the notification prompt, reminder alarms and the
 * notification they post, a push route kept through login, the background sync worker, and offline
 * use with retry. Most tests start from userWithBill, which signs in, adds a 900.0 bill due in two
 * days and marks the tours and, unless told otherwise, the notification prompt as seen. Alarms are
 * read through the Robolectric shadow of AlarmManager, so a count of one alarm means the one
 * seeded bill was scheduled.
 */
package br.com.zenteria.h6finance.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import br.com.zenteria.h6finance.AppTest
import br.com.zenteria.h6finance.MainActivity
import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.stub.ApiStandIn
import br.com.zenteria.h6finance.stub.TxRec
import br.com.zenteria.h6finance.stub.UserRec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** System notifications, reminders, push, background sync and offline use. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2400dp")
class SystemJobsTest : AppTest() {
    /**
     * A getter, so the shadow is taken again from the current service on each read.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val tours = setOf("home", "lancamentos", "novo", "clientes", "cliente_detalhe", "mais")

    /** A session with a bill due in two days, the tours and (unless [asked] is false) the prompts behind it. */
    private fun userWithBill(asked: Boolean = true): UserRec = signedIn().also { u ->
        synchronized(store) { store.transactions += TxRec(store.nextId(), u.id, "saida", "Aluguel", 900.0, store.today().plusDays(2)) }
        runBlocking {
            container.settings.setBiometricOffered()
            container.settings.setGuideDone(tours)
            if (asked) container.settings.setNotificationsAsked()
        }
    }


    @Test
    fun notificationPromptRecordsTheAnswerAndAllowSyncsReminders() {
        userWithBill(asked = false)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch()
        waitText(app.getString(R.string.notif_prompt_title))
        // Alarms are scheduled at launch even before the prompt is answered.
        waitFor { alarms.scheduledAlarms.isNotEmpty() }
        // Clearing them here means the single alarm found after Allow comes from the answer
        // itself.
        container.reminders.cancelAll()
        click(app.getString(R.string.common_allow))
        waitFor { runBlocking { container.settings.current().notificationsAsked } && alarms.scheduledAlarms.size == 1 }
        closeApp()
        // resetForLogout clears notificationsAsked, so the prompt returns; the other two flags are
        // set again so only the prompt stands in the way.
        runBlocking {
            container.settings.resetForLogout()
            container.settings.setBiometricOffered()
            container.settings.setGuideDone(tours)
        }
        launch()
        click(app.getString(R.string.common_not_now))
        // "Not now" records an answer as well, and the prompt then closes.
        waitFor { runBlocking { container.settings.current().notificationsAsked } }
        waitGone(app.getString(R.string.notif_prompt_title))
    }

    @Test
    fun reminderAlarmPostsItsNotificationWhichOpensTheAppAndLogoutCancels() {
        userWithBill()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch()
        waitFor { alarms.scheduledAlarms.isNotEmpty() }
        // The PendingIntent's saved intent is what the alarm would deliver; calling onReceive with
        // it fires the reminder at once.
        val fired = shadowOf(alarms.scheduledAlarms.single().operation).savedIntent
        ReminderReceiver().onReceive(app, fired)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(NotificationChannels.REMINDERS, posted.channelId)
        assertEquals(R.drawable.ic_stat_h6, posted.smallIcon.resId)
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name to "h6finance://transacoes", open.component!!.className to open.dataString)
        runBlocking { container.session.logout() }
        // Logging out removes every scheduled reminder alarm.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun pushLinkOpensItsRouteAfterLoginAndTokenFallbackBreaksNothing() {
        val user = synchronized(store) { store.createUser("Paula Push", "paula@h6.test", "segredo123") }
        runBlocking {
            container.settings.setOnboardingDone()
            container.settings.setBiometricOffered()
            container.settings.setNotificationsAsked()
            container.settings.setGuideDone(tours)
        }
        // The "rota" extra is held until the user signs in, then Relatórios opens.
        launch(Intent(Intent.ACTION_MAIN).putExtra("rota", "relatorios"))
        waitText("E-mail ou usuário")
        compose.onNode(hasSetTextAction() and hasText("E-mail ou usuário")).performTextInput("paula@h6.test")
        compose.onNode(hasSetTextAction() and hasText("Senha")).performTextInput("segredo123")
        click(app.getString(R.string.auth_login))
        waitText("Relatórios")
        // Firebase gives no token here: registration gives up quietly and nothing reaches the server
        assertTrue(user.pushTokens.isEmpty())
    }

    @Test
    fun syncWorkerIsScheduledAndSyncsTheSessionReminders() {
        userWithBill()
        // Nothing is launched, yet userWithBill alone leaves the unique work h6_sync enqueued.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("h6_sync").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        // The worker is built outside WorkManager and doWork runs synchronously through
        // runBlocking.
        val worker = TestListenableWorkerBuilder<SyncWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun offlineShowsCachedDataWithBannerAndErrorStateRetriesWhenBack() {
        userWithBill()
        launch()
        waitText("Aluguel")
        closeApp()
        // Port and data are kept so the server can come back at the same address with the same
        // records.
        val (port, data) = api.port to api.store
        api.stop()
        launch()
        waitText(app.getString(R.string.state_offline))
        waitText("Aluguel")
        // The next month is not among the data shown from the device, so it ends in the error
        // state with its retry action.
        compose.onNodeWithContentDescription("Próximo mês").performClick()
        waitText(app.getString(R.string.action_retry))
        // Restarting on the same port lets the app's configured address reach the server again.
        api = ApiStandIn.start(port, data)
        click(app.getString(R.string.action_retry))
        waitText("Saldo atual")
    }
}
