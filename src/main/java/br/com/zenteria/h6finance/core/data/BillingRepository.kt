/*
 * Calls the backend's billing endpoints through the shared ApiClient and returns each ApiResult to
 * the caller as received. Each method picks a path and a response serializer. The methods that
 * need a request body build it with kotlinx JSON builders first. The class keeps no state besides
 * the injected client, so the methods can be called in any order.
 */
package br.com.zenteria.h6finance.core.data

import br.com.zenteria.h6finance.core.model.BillingStatus
import br.com.zenteria.h6finance.core.model.CheckoutResponse
import br.com.zenteria.h6finance.core.model.CouponResponse
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.model.PaymentStatusResponse
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.net.ApiResult
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class BillingRepository(private val api: ApiClient) {

    suspend fun status(): ApiResult<BillingStatus> =
        api.get("/billing/status", BillingStatus.serializer())

    /**
     * Posts with a null body, so the request depends on the path alone.
     */
    suspend fun trial(): ApiResult<MessageResponse> =
        api.post("/billing/trial", null, MessageResponse.serializer())

    /**
     * @param coupon cupom promocional (opcional)
     */
    suspend fun checkout(method: String, coupon: String?): ApiResult<CheckoutResponse> {
        // Only the keys set below are sent, so an absent coupon leaves no trace in the body.
        val body = buildJsonObject {
            put("method", method)
            // The coupon is dropped when it is null, empty or only whitespace, and trimmed
            // otherwise: " PROMO10 " goes out as "PROMO10", while "   " sends only method.
            if (!coupon.isNullOrBlank()) put("coupon", coupon.trim())
        }
        return api.post("/billing/checkout", body, CheckoutResponse.serializer())
    }

    /** Consulta o status de um pagamento. */
    suspend fun paymentStatus(id: String): ApiResult<PaymentStatusResponse> =
        api.get("/billing/payment/$id", PaymentStatusResponse.serializer())

    /** Valida um cupom. */
    suspend fun validateCoupon(code: String): ApiResult<CouponResponse> {
        // The code is trimmed but not checked for blank, so "  " is posted as an empty string.
        val body = buildJsonObject { put("code", code.trim()) }
        return api.post("/billing/coupon/validate", body, CouponResponse.serializer())
    }

    suspend fun cancel(): ApiResult<MessageResponse> =
        api.post("/billing/cancel", null, MessageResponse.serializer())

    /**
     * Confirma no servidor uma compra feita pela Google Play Billing.
     *
     * @param purchaseToken token do `Purchase` retornado pelo Google Play Billing
     * @param productId     id do produto comprado
     */
    suspend fun verifyGoogle(purchaseToken: String, productId: String): ApiResult<MessageResponse> {
        // Both fields are always sent, under snake_case keys.
        val body = buildJsonObject {
            put("purchase_token", purchaseToken)
            put("product_id", productId)
        }
        return api.post("/billing/google/verify", body, MessageResponse.serializer())
    }
}
