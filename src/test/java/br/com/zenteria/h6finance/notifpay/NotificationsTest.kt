package br.com.zenteria.h6finance.notifpay

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.AppTest
import br.com.zenteria.h6finance.core.session.SessionState
import br.com.zenteria.h6finance.stub.NotificationRec
import br.com.zenteria.h6finance.stub.UserRec
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** In-app notifications (J77–J79), reached through the `h6finance://notificacoes` link. */
@RunWith(AndroidJUnit4::class)
class NotificationsTest : AppTest() {

    private fun notificationsOf(user: UserRec) = synchronized(store) { store.notifications.filter { it.userId == user.id } }

    /** The screens' coroutines run on the test clock, which stands still while nothing animates: step it until [condition] holds. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(50); compose.waitForIdle(); condition() }

    private fun unreadOnBootstrap() = (container.session.state.value as? SessionState.LoggedIn)?.boot?.unreadNotifications

    private fun addNotification(user: UserRec, title: String, rota: String) = synchronized(store) {
        store.notifications += NotificationRec(
            store.nextId(), user.id, "aviso", title, "Toque para ver.",
            JsonObject(mapOf("rota" to JsonPrimitive(rota))), store.nowIso(),
        )
    }

    /** J77 + J78: the list shows the user's notifications; a tap marks that one read and opens its route. */
    @Test
    fun readAndOpenOneNotification() {
        val user = signedIn()
        addNotification(user, "Relatório do mês pronto", "relatorios")
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("h6finance://notificacoes")))
        waitText("Boas-vindas ao H6FINANCE!")
        click("Relatório do mês pronto")

        // The route "relatorios" leads to the reports screen; only the tapped notification is read.
        waitText("Relatórios")
        until { notificationsOf(user).single { it.title == "Relatório do mês pronto" }.readAt != null }
        assertNull(notificationsOf(user).single { it.title == "Boas-vindas ao H6FINANCE!" }.readAt)
        until { unreadOnBootstrap() == 1 }
    }

    /** J79: "mark all as read" reads every notification on the server and the bootstrap count drops to zero. */
    @Test
    fun markAllAsRead() {
        val user = signedIn()
        addNotification(user, "Fatura em atraso", "clientes")
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("h6finance://notificacoes")))
        waitText("Fatura em atraso")
        until { unreadOnBootstrap() == 2 }

        compose.onNodeWithContentDescription("Marcar todas como lidas").performClick()
        until { notificationsOf(user).all { it.readAt != null } }
        until { unreadOnBootstrap() == 0 }
        // Nothing is left unread, so the action goes away; the notifications stay listed.
        until { compose.onAllNodesWithContentDescription("Marcar todas como lidas").fetchSemanticsNodes().isEmpty() }
        waitText("Fatura em atraso")
    }
}
