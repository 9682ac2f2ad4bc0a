/*
 * Builds the Pro subscription screen from the bootstrap entitlements, the billing manager's state
 * flow, and a server billing status fetched once on entry. Non-Pro users get a price, a Google
 * Play purchase button, an optional free trial, restore, and, when settings allow, Mercado Pago
 * checkout with a coupon. Pro users get their subscription details with cancel or manage actions.
 * Screen state lives in remembered MutableState holders that the top-level suspend helpers write
 * into, so results reach the UI by recomposition. Three LaunchedEffects tie it together: the
 * initial load, one-shot Google Play messages, and PIX payment polling.
 */
package br.com.zenteria.h6finance.ui.screens.subscription

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AllInclusive
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.BillingStatus
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.CheckoutResponse
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.copyToClipboard
import br.com.zenteria.h6finance.core.util.findActivity
import br.com.zenteria.h6finance.core.util.openCustomTab
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.IconBubble
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.ProBadge
import br.com.zenteria.h6finance.ui.components.SoftButton
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.H6Theme

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Assinatura Pro. [reason] diz de onde o usuário veio ("clientes", "relatorios", "limite_<tipo>",
 * "pro" ou null) e muda só o cabeçalho.
 */
@Composable
fun PaywallScreen(nav: NavHostController, boot: Bootstrap, reason: String?) {
    val container = LocalAppContainer.current
    val toast = LocalToast.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val c = H6Theme.colors
    val ent = boot.entitlements
    // Billing manager state holds the price string, trial label, busy flag, pro flag and a pending
    // message, each read below.
    val billing by container.billing.state.collectAsStateWithLifecycle()
    // Server billing status stays null until the first load succeeds, so the screen falls back to
    // entitlements meanwhile.
    val status = remember { mutableStateOf<BillingStatus?>(null) }
    val coupon = remember { mutableStateOf("") }
    val couponInfo = remember { mutableStateOf<String?>(null) }
    // Handed to the Mercado Pago checkout section and cleared by startCheckout when a checkout
    // answers.
    val mpBusy = remember { mutableStateOf<String?>(null) }
    // Set only by a PIX checkout; once set, it shows PixCard and starts the payment poll below.
    val pix = remember { mutableStateOf<CheckoutResponse?>(null) }
    val trialBusy = remember { mutableStateOf(false) }

    // Runs once when the screen enters composition; an Err from status() is ignored, leaving
    // status null.
    LaunchedEffect(Unit) {
        container.billing.load()
        (container.billingRepo.status() as? ApiResult.Ok)?.let { status.value = it.data }
    }
    // Each Google Play result is shown once; on success the manager has already refreshed the
    // session, so the screen just closes.
    LaunchedEffect(billing.message) {
        val msg = billing.message ?: return@LaunchedEffect
        val ok = billing.pro
        if (ok) toast.success(msg) else toast.info(msg)
        // Clearing the message after showing it keeps the same text from being toasted again,
        // since this effect restarts only when the message changes.
        container.billing.consumeMessage()
        if (ok) nav.popBackStack()
    }
    // PIX: consulta o pagamento até ser aprovado (o Pro é liberado na hora).
    LaunchedEffect(pix.value?.paymentId) {
        val id = pix.value?.paymentId ?: return@LaunchedEffect
        // Checks every 5 seconds with no upper bound, and errors or any status other than approved
        // just wait for the next round. Leaving the screen, or a new paymentId, cancels the loop
        // through the effect's restart.
        while (true) {
            delay(5_000)
            val r = container.billingRepo.paymentStatus(id)
            if (r is ApiResult.Ok && r.data.status == "approved") break
        }
        // The session refresh suspends until it returns, so it finishes before the toast and the
        // pop.
        container.session.refresh()
        toast.success("Pagamento aprovado! Você agora é H6FINANCE Pro.")
        nav.popBackStack()
    }

    // The first match wins, so Pro users always see the thank-you header whatever the reason; for
    // example, reason "limite_pagar" on a free account picks the limit header.
    val (title, subtitle) = when {
        ent.pro -> "Você é H6FINANCE Pro" to "Obrigado por apoiar o H6FINANCE."
        reason == "clientes" -> "Gestão de Clientes é Pro" to "Cadastre clientes e serviços, lance faturas e acompanhe a inadimplência."
        reason == "relatorios" -> "Relatórios avançados são Pro" to "Veja até 24 meses, categorias e comparativos."
        reason?.startsWith("limite_") == true ->
            "Você atingiu o limite do plano Grátis" to "No Pro, contas a pagar e a receber não têm limite."
        else -> "Seja H6FINANCE Pro" to "Lançamentos ilimitados, clientes e relatórios."
    }
    // The store price string comes first. Otherwise it uses the entitlement price if positive,
    // else the settings price; for example, ent.price 0 with pricePro 19.9 gives
    // Money.format(19.9).
    val price = billing.price ?: Money.format(if (ent.price > 0) ent.price else boot.settings.pricePro)
    // Same fallback: a zero or negative entitlement trialDays uses the settings value.
    val trialDays = if (ent.trialDays > 0) ent.trialDays else boot.settings.trialDays

    Column(Modifier.fillMaxSize()) {
        H6TopBar(title = "H6FINANCE Pro", onBack = { nav.popBackStack() })
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            ProBadge()
            Text(title, color = c.text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(subtitle, color = c.text2, style = MaterialTheme.typography.bodyMedium)
            GlassCard(Modifier.fillMaxWidth()) {
                Benefit(Icons.Rounded.AllInclusive, "Lançamentos ilimitados", "Contas a pagar e a receber sem limite.")
                Benefit(Icons.Rounded.Group, "Gestão de Clientes", "Serviços, faturas, baixa FIFO e inadimplência.")
                Benefit(Icons.Rounded.BarChart, "Relatórios avançados", "Até 24 meses, categorias e comparativos.")
                Benefit(Icons.Rounded.Download, "Exportação CSV", "Leve seus dados para planilhas.")
                Benefit(Icons.Rounded.Sync, "Vale em todas as plataformas", "Android, iPhone e web com a mesma conta.")
            }
            val st = status.value
            // Either source saying Pro is enough, so a purchase the server already knows about
            // shows here even if the bootstrap entitlements say otherwise.
            if (ent.pro || st?.pro == true) {
                // Assinatura atual: validade, gestão na loja e cancelamento do débito automático.
                val source = st?.source ?: ent.proSource
                val until = st?.proUntil ?: ent.proUntil
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("Sua assinatura", color = c.text, style = MaterialTheme.typography.titleSmall)
                    Text(
                        when {
                            // Lifetime is checked before the end date, so a lifetime plan never
                            // shows an expiry.
                            source == "lifetime" -> "Vitalício"
                            until != null -> "Ativo até " + Dates.br(until)
                            else -> "Ativo"
                        },
                        color = c.text2,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The manage link appears only after status loads with a subscription that has
                    // a manageUrl.
                    st?.subscription?.manageUrl?.let { url ->
                        TextButton(onClick = { context.openCustomTab(url) }) { Text("Gerenciar assinatura", color = c.primary) }
                    }
                    if (source != "lifetime") {
                        // Launched in the composition's scope, so leaving the screen cancels a
                        // pending cancellation request.
                        TextButton(onClick = { scope.launch { cancelAutoDebit(container, toast, status) } }) {
                            Text("Cancelar débito automático", color = c.danger)
                        }
                    }
                }
            } else {
                Text("$price/mês", color = c.text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                billing.trialLabel?.let { Text(it, color = c.success, style = MaterialTheme.typography.bodyMedium) }
                GradientButton(
                    text = "Assinar com Google Play",
                    onClick = { context.findActivity()?.let { container.billing.purchase(it, boot.user.id) } },
                    modifier = Modifier.fillMaxWidth(),
                    loading = billing.busy,
                )
                // trialBusy disables this button while the trial request runs, which blocks double
                // submissions.
                if (ent.trialAvailable) {
                    SoftButton(
                        text = "Começar teste grátis de $trialDays dias",
                        onClick = { scope.launch { startTrial(container, toast, nav, trialBusy) } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !trialBusy.value,
                    )
                }
                // Disabled while a Google Play flow is busy, so restore and purchase do not
                // overlap.
                TextButton(onClick = { container.billing.restore() }, enabled = !billing.busy) {
                    Text("Restaurar compras", color = c.primary)
                }
                if (boot.settings.allowExternalPaymentAndroid) {
                    GlassCard(Modifier.fillMaxWidth()) {
                        // PaywallScreenColumnContent returns the coupon and checkout content,
                        // which is invoked here with the card's column scope.
                        PaywallScreenColumnContent(c, scope, container, coupon, couponInfo, context, toast, mpBusy, pix)(this)
                    }
                }
                // Appears once a PIX checkout succeeds.
                pix.value?.let { p -> PixCard(p, c, context, toast) }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                TextButton(onClick = { context.openCustomTab(boot.settings.termsUrl) }) { Text("Termos de uso", color = c.text2) }
                TextButton(onClick = { context.openCustomTab(boot.settings.privacyUrl) }) { Text("Privacidade", color = c.text2) }
            }
        }
    }
}

/** Um benefício do Pro: ícone, título e uma linha de texto. */
@Composable
fun Benefit(icon: ImageVector, title: String, text: String) {
    val c = H6Theme.colors
    Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        IconBubble(icon, c.primary, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, color = c.text, style = MaterialTheme.typography.titleSmall)
            Text(text, color = c.text2, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Cobrança PIX gerada: QR, código copia-e-cola e o link do Mercado Pago. */
@Composable
private fun PixCard(p: CheckoutResponse, c: H6Colors, context: Context, toast: ToastController) {
    GlassCard(Modifier.fillMaxWidth()) {
        Text("PIX de " + Money.format(p.amount), color = c.text, style = MaterialTheme.typography.titleSmall)
        p.qrCodeBase64?.let { b64 ->
            val bytes = remember(b64) { runCatching { Base64.decode(b64, Base64.DEFAULT) }.getOrNull() }
            // decodeByteArray returns null when the bytes are not an image, which also skips the
            // QR.
            bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let {
                Image(it.asImageBitmap(), "QR Code PIX", Modifier.size(200.dp).align(Alignment.CenterHorizontally))
            }
        }
        // Each part of the charge is optional: the QR, copy button and link show only for the
        // fields the response carries.
        p.qrCode?.let { code ->
            SoftButton("Copiar código PIX", onClick = {
                copyToClipboard(context, "PIX", code)
                toast.success("Código PIX copiado.")
            }, modifier = Modifier.fillMaxWidth())
        }
        p.ticketUrl?.let { url -> TextButton(onClick = { context.openCustomTab(url) }) { Text("Abrir no Mercado Pago", color = c.primary) } }
        Text("Assim que o pagamento for aprovado, o Pro é liberado.", color = c.text2, style = MaterialTheme.typography.bodySmall)
    }
}

/** Texto do botão que valida o cupom. */
@Composable
fun CouponApplyButtonContent(colors: H6Colors) {
    Text("Aplicar cupom", color = colors.primary, style = MaterialTheme.typography.labelLarge)
}

/** Valida o cupom e mostra o resultado (valor final ou o motivo da recusa) em [couponInfo]. */
suspend fun applyCoupon(container: AppContainer, coupon: MutableState<String>, couponInfo: MutableState<String?>) {
    // A server message wins over the local text. Without one, a valid coupon shows its final
    // monthly price, an invalid one shows a fixed refusal, and an Err shows the error's message.
    couponInfo.value = when (val r = container.billingRepo.validateCoupon(coupon.value)) {
        is ApiResult.Ok -> r.data.message
            ?: if (r.data.valid) "Cupom aplicado: " + Money.format(r.data.finalPrice) + "/mês" else "Cupom inválido."
        is ApiResult.Err -> r.error.message
    }
}

/** Checkout do Mercado Pago: PIX mostra a cobrança na tela; cartão e débito mensal abrem o checkout. */
suspend fun startCheckout(
    container: AppContainer,
    key: String,
    toast: ToastController,
    coupon: MutableState<String>,
    pix: MutableState<CheckoutResponse?>,
    context: Context,
    mpBusy: MutableState<String?>,
) {
    // Sends the current coupon text, possibly empty, together with the payment method key.
    val r = container.billingRepo.checkout(key, coupon.value)
    // The busy marker is cleared before the result is handled, so it is reset on both success and
    // error.
    mpBusy.value = null
    when (r) {
        is ApiResult.Ok -> if (key == "pix") pix.value = r.data else r.data.initPoint?.let { context.openCustomTab(it) }
        is ApiResult.Err -> toast.error(r.error.message)
    }
}

/** Teste grátis pelo servidor; ativado, atualiza a sessão e fecha a tela. */
private suspend fun startTrial(container: AppContainer, toast: ToastController, nav: NavHostController, busy: MutableState<Boolean>) {
    // Disables the trial button for the duration of the request.
    busy.value = true
    when (val r = container.billingRepo.trial()) {
        is ApiResult.Ok -> {
            // A blank server message falls back to the default text.
            toast.success(r.data.message.ifBlank { "Teste grátis ativado." })
            // The session refresh finishes before the screen closes.
            container.session.refresh()
            nav.popBackStack()
        }
        is ApiResult.Err -> toast.error(r.error.message)
    }
    // The reset runs on both outcomes; after a success the screen has already been popped.
    busy.value = false
}
