package br.com.zenteria.h6finance.notifpay

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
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
import org.robolectric.annotation.Config

/** In-app notifications, reached through the `h6finance://notificacoes` link. */
@RunWith(AndroidJUnit4::class)
class NotificationsTest : AppTest() {

    private fun notificationsOf(user: UserRec) = synchronized(store) { store.notifications.filter { it.userId == user.id } }

    /** The screens' coroutines run on the test clock, which stands still while nothing animates: step it until [condition] holds. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.mainClock.advanceTimeBy(50); compose.waitForIdle(); condition() }

    private fun unreadOnBootstrap() = (container.session.state.value as? SessionState.LoggedIn)?.boot?.unreadNotifications

    private fun addNotification(user: UserRec, title: String, rota: String, key: String = "rota") = synchronized(store) {
        store.notifications += NotificationRec(
            store.nextId(), user.id, "aviso", title, "Toque para ver.",
            JsonObject(mapOf(key to JsonPrimitive(rota))), store.nowIso(),
        )
    }

    /** The list shows the user's notifications; a tap marks that one read and opens its route. */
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

    /** From Mais › Notificações: a notification that opens a tab opens it as a tab, so "Mais" shows the More tab again. */
    @Test
    @Config(qualifiers = "h2400dp") // tall enough for the whole More list to be composed
    fun notificationOpeningATabLeavesTheBottomBarWorking() {
        val user = signedIn()
        toursAndPromptsSeen()
        addNotification(user, "Contas a pagar hoje", "h6finance://transacoes", key = "deep_link")
        val scenario = launch()
        click("Mais")
        waitText("2 não lida(s)")
        compose.onNode(hasText("Notificações") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        click("Contas a pagar hoje")

        waitFor { !shown("Aparência") && compose.onAllNodesWithText("Lançamentos").fetchSemanticsNodes().size >= 2 }
        // "Mais" brings the More tab back as it was left (its notification list), not Lançamentos; back leads to More.
        click("Mais")
        waitText("Contas a pagar hoje")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText("Aparência")
    }

    /** "mark all as read" reads every notification on the server and the bootstrap count drops to zero. */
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
