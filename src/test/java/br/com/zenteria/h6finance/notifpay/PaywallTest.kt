package br.com.zenteria.h6finance.notifpay

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.AppTest
import br.com.zenteria.h6finance.core.session.SessionState
import br.com.zenteria.h6finance.stub.UserRec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The subscription screen. Every provider is a stand-in that refuses, so nobody becomes Pro. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class PaywallTest : AppTest() {

    /** A user with the tours and the notification prompt already behind them. */
    private fun user(pro: Boolean = false): UserRec = signedIn(pro = pro).also {
        runBlocking {
            container.settings.setNotificationsAsked()
            container.settings.setGuideDone(setOf("home", "lancamentos", "novo", "clientes", "cliente_detalhe", "mais"))
        }
    }

    private fun openPaywall() = launch(Intent(Intent.ACTION_VIEW, Uri.parse("h6finance://pro")))

    private fun proOnBootstrap() = (container.session.state.value as SessionState.LoggedIn).boot.entitlements.pro

    /** The `h6finance://pro` link opens the generic header, the five benefits and the price. */
    @Test
    fun paywallFromDeepLinkShowsOfferAndBenefits() {
        user()
        openPaywall()
        waitText("Seja H6FINANCE Pro")
        listOf(
            "Lançamentos ilimitados", "Gestão de Clientes", "Relatórios avançados",
            "Exportação CSV", "Vale em todas as plataformas",
        ).forEach { waitText(it) }
        waitText("R$ 9,90/mês")
        waitText("Assinar com Google Play")
    }

    /** The Clients tab's card sends a free user to the paywall with the clients header. */
    @Test
    fun paywallFromClientsCard() {
        user()
        launch()
        click("Clientes")
        click("Conhecer o Pro")
        waitText("Gestão de Clientes é Pro")
    }

    /**
     * With no Play Store to bind to, the offer can't load, a purchase can't start and
     * restoring finds no store; the server is never asked and the user stays on the free plan.
     */
    @Test
    fun googlePlayPurchaseAndRestoreCannotStart() {
        val user = user()
        openPaywall()
        val unavailable = "Google Play indisponível neste aparelho."
        waitText(unavailable)
        waitGone(unavailable)
        click("Assinar com Google Play")
        waitText(unavailable)
        click("Restaurar compras")
        waitText("Google Play indisponível.")
        assertEquals("free", user.plan)
        assertFalse(proOnBootstrap())
    }

    /** A Pro user (made paid by this test) sees the subscription block; the stand-in has no debit to cancel. */
    @Test
    fun proUserCancelsAutomaticDebit() {
        val user = user(pro = true)
        openPaywall()
        waitText("Você é H6FINANCE Pro")
        click("Cancelar débito automático")
        waitText("Nenhuma assinatura ativa.")
        assertEquals("pro", user.plan)
    }

    /** The server trial, the coupon and PIX are all refused by the stand-in. */
    @Test
    fun alternativePaymentCouponAndTrialAreRefused() {
        val user = user()
        openPaywall()
        waitText("Começar teste grátis de 7 dias")
        click("Começar teste grátis de 7 dias")
        waitText("Teste grátis indisponível.")
        waitText("Outras formas de pagamento")
        compose.onNode(hasSetTextAction() and hasText("Cupom (opcional)")).performTextInput("promo10")
        click("Aplicar cupom")
        waitText("Cupom inválido.")
        waitText("PROMO10")
        click("PIX")
        waitText("Pagamento indisponível neste ambiente.")
        assertEquals("free", user.plan)
        assertNull(user.proUntil)
    }
}
