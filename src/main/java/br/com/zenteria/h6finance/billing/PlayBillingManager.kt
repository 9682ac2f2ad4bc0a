/*
 * Sells and restores a single Google Play subscription, and reports progress to the UI through a
 * StateFlow of BillingUiState. load connects, queries the product and caches its details; purchase
 * needs those details and calls load itself when none are cached. Play delivers the checkout
 * result to onPurchasesUpdated. That callback passes successful purchases to handle, or sends an
 * already-owned item through restore. handle sends purchase tokens to the backend, acknowledges
 * the accepted ones, refreshes the session and writes the final message and pro flag.
 */
package br.com.zenteria.h6finance.billing

import android.app.Activity
import android.content.Context

import br.com.zenteria.h6finance.core.data.BillingRepository
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.session.SessionManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Facade do Google Play Billing para o H6FINANCE Pro (assinatura).
 *
 * Fluxo de compra:
 *   1. [load] consulta o produto/plano na Play Store (preço + trial).
 *   2. [purchase] abre a tela nativa de checkout do Google.
 *   3. No callback de sucesso → [PurchasesUpdatedListener] → envia o purchase
 *      token ao backend ([BillingRepository.verifyGoogle]); se validado,
 *      reconhece a compra e atualiza a sessão.
 *   4. [restore] consulta compras ativas e re-verifica no servidor.
 */
class PlayBillingManager(
    context: Context,
    private val repo: BillingRepository,
    private val session: SessionManager,
    private val scope: CoroutineScope,
) : PurchasesUpdatedListener {

    /**
     * Product id queried in load, and the fallback id in handle when a purchase lists no products.
     */
    private val productId = "h6finance_pro_monthly"
    /**
     * Every change goes through update, which applies each copy atomically, so the coroutines and
     * Play callbacks that write it concurrently do not lose each other's fields.
     */
    private val _state = MutableStateFlow(BillingUiState())
    val state: StateFlow<BillingUiState> = _state.asStateFlow()

    /**
     * Written by each load and read by purchase. It stays null until a query returns a product,
     * and goes back to null if a later query returns none.
     */
    private var details: ProductDetails? = null

    /**
     * Built on the application context so no Activity is held. Registering this object as listener
     * routes every purchase result to onPurchasesUpdated.
     */
    private val client: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build()

    /** Garante conexão com a Play Billing (espera até 10 s). */
    private suspend fun ensureConnected(): Boolean {
        if (client.isReady) return true
        // Turns the callback-based connection into a suspending call. complete only takes effect
        // the first time, so later callbacks cannot change the result.
        val done = CompletableDeferred<Boolean>()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                done.complete(result.responseCode == BillingClient.BillingResponseCode.OK)
            }
            override fun onBillingServiceDisconnected() {
                // A disconnect after setup has already reported a result leaves that result
                // unchanged.
                if (!done.isCompleted) done.complete(false)
            }
        })
        // If neither callback fires within 10 000 ms, the timeout yields null, which is treated as
        // not connected.
        return withTimeoutOrNull(10_000) { done.await() } ?: false
    }

    /** Consulta o plano (preço localizado + se tem trial) na Play Store. */
    fun load() {
        scope.launch {
            // Without a connection the product is marked unavailable and no query is sent.
            if (!ensureConnected()) {
                _state.update { it.copy(productAvailable = false, message = "Google Play indisponível neste aparelho.") }
                return@launch
            }
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                ).build()
            val result = client.queryProductDetails(params)
            // Only the first product is read, since the query asks for a single id.
            val pd = result.productDetailsList?.firstOrNull()
            details = pd

            // A null product or one without offers gives an empty list, so price and trialLabel
            // below both end up null.
            val offers = pd?.subscriptionOfferDetails.orEmpty()
            // Preço real = última fase do plano base "mensal" (sem offer); na
            // falta dele, qualquer plano base ou o primeiro offer.
            val base = offers.firstOrNull { it.basePlanId == "mensal" && it.offerId == null }
                ?: offers.firstOrNull { it.offerId == null }
                ?: offers.firstOrNull()
            // Takes the last pricing phase. For example, an offer with phases [free 7 days, paid
            // monthly] shows the paid monthly price, not the free one.
            val price = base?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice

            // Trial = qualquer offer com alguma fase gratuita (R$0).
            val trialOffer = offers.firstOrNull { offer ->
                offer.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }
            }
            // The label uses the trial offer's first phase. For example, billingPeriod "P7D"
            // becomes "7 dias grátis".
            val trialLabel = trialOffer?.let { offer ->
                trialLabel(offer.pricingPhases.pricingPhaseList.first().billingPeriod)
            }

            _state.update {
                it.copy(
                    productAvailable = pd != null,
                    price = price,
                    trialLabel = trialLabel,
                    message = if (pd == null) "Assinatura ainda não disponível na Play Store." else null,
                )
            }
        }
    }

    /** "P7D" → "7 dias grátis"; "P1M" → "1 mês grátis". */
    private fun trialLabel(period: String): String {
        // Keeps only the digits of the ISO 8601 period, so "P2W" gives 2 and then "14 dias
        // grátis". A period without digits, or with an unhandled unit such as "P1Y", gets the
        // generic label.
        val digits = period.filter { it.isDigit() }.toIntOrNull() ?: return "Teste grátis"
        return when {
            period.endsWith("D") -> "$digits dias grátis"
            period.endsWith("W") -> "${digits * 7} dias grátis"
            period.endsWith("M") -> if (digits == 1) "1 mês grátis" else "$digits meses grátis"
            else -> "Teste grátis"
        }
    }

    /** Abre o checkout nativo do Google Play (a Activity é dona da UI). */
    fun purchase(activity: Activity, userId: String) {
        val pd = details
        if (pd == null) {
            _state.update { it.copy(message = "Não foi possível carregar a assinatura. Tente novamente.") }
            // Starts a reload so a later tap can succeed. This call does not retry the purchase.
            load()
            return
        }
        // Offer priority is a free-phase offer, then any "mensal" entry, then the first offer.
        // Unlike load, the "mensal" match here does not require offerId to be null.
        val offers = pd.subscriptionOfferDetails.orEmpty()
        // Prioriza o offer com trial; cai no base plan se não houver.
        val offer = offers.firstOrNull { o ->
            o.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }
        } ?: offers.firstOrNull { it.basePlanId == "mensal" }
            ?: offers.firstOrNull()

        if (offer == null) {
            _state.update { it.copy(message = "Plano indisponível no momento.") }
            return
        }

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(pd)
                        .setOfferToken(offer.offerToken)
                        .build()
                )
            )
            // Amarra a compra ao usuário.
            .setObfuscatedAccountId("h6f-u$userId")
            .build()

        // pro is reset so an earlier success is not shown while the new checkout runs.
        _state.update { it.copy(busy = true, message = null, pro = false) }
        val res = client.launchBillingFlow(activity, flowParams)
        // Only a failure to open the sheet is handled here. The outcome of an opened sheet arrives
        // later in onPurchasesUpdated.
        if (res.responseCode != BillingClient.BillingResponseCode.OK) {
            _state.update { it.copy(busy = false, message = "Não foi possível abrir o Google Play (${res.responseCode}).") }
        }
    }

    /** Callback do Play após a compra/cancelamento na UI nativa. */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            // handle suspends on network calls, so it runs in the scope. A null list becomes
            // empty, which ends in the could-not-validate message.
            BillingClient.BillingResponseCode.OK -> scope.launch { handle(purchases.orEmpty(), isRestore = false) }
            BillingClient.BillingResponseCode.USER_CANCELED -> _state.update { it.copy(busy = false) }
            // Play reports the item is already owned, so restore re-queries it and revalidates it
            // on the server.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> restore()
            else -> _state.update { it.copy(busy = false, message = "Compra não concluída (${result.responseCode}).") }
        }
    }

    /** Restaura a assinatura do Google e re-valida no servidor. */
    fun restore() {
        scope.launch {
            // Clears the previous message so the result reflects only this restore.
            _state.update { it.copy(busy = true, message = null) }
            if (!ensureConnected()) {
                _state.update { it.copy(busy = false, message = "Google Play indisponível.") }
                return@launch
            }
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            val res = client.queryPurchasesAsync(params)
            val purchases = res.purchasesList
            // An account with no subscriptions gets its own message instead of handle's generic
            // failure.
            if (purchases.isEmpty()) {
                _state.update { it.copy(busy = false, message = "Nenhuma assinatura ativa encontrada nesta conta Google.") }
                return@launch
            }
            handle(purchases, isRestore = true)
        }
    }

    /** Envia tokens ao servidor e reconcilia a sessão. */
    private suspend fun handle(purchases: List<Purchase>, isRestore: Boolean) {
        // Flags are gathered across all purchases. One validated purchase is enough for pro,
        // whatever the others report.
        var anyValidated = false
        var anyPending = false

        for (purchase in purchases) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    // Uses the purchase's first product id, or this manager's id when the list is
                    // empty.
                    val pid = purchase.products.firstOrNull() ?: productId
                    // Only tokens the backend accepts are acknowledged.
                    if (repo.verifyGoogle(purchase.purchaseToken, pid) is ApiResult.Ok) {
                        anyValidated = true
                        if (!purchase.isAcknowledged) {
                            // An exception from acknowledging is caught, so the loop continues and
                            // the validation still counts.
                            runCatching {
                                client.acknowledgePurchase(
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()
                                )
                            }
                        }
                    }
                }
                // Pending purchases are not sent to the backend. They only select the pending
                // message when nothing validated.
                Purchase.PurchaseState.PENDING -> anyPending = true
                else -> Unit
            }
        }

        // The session is refreshed only when at least one token was validated.
        if (anyValidated) session.refresh()

        _state.update {
            it.copy(
                busy = false,
                pro = anyValidated,
                message = when {
                    anyValidated && isRestore -> "Assinatura restaurada. Bem-vindo de volta ao Pro!"
                    anyValidated -> "Tudo certo! Você agora é H6FINANCE Pro."
                    anyPending -> "Pagamento pendente. Assim que for aprovado, o Pro é liberado."
                    else -> "Não foi possível validar a compra. Tente \"Restaurar compras\"."
                },
            )
        }
    }

    /**
     * Clears the message and pro together, so once the UI has consumed a result the state no
     * longer signals success.
     */
    fun consumeMessage() = _state.update { it.copy(message = null, pro = false) }
}
