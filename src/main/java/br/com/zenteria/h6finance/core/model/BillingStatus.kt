/*
 * Carries billing state decoded by kotlinx.serialization; four of its scalar fields go through
 * custom serializers.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Any field missing from the input keeps its default, so an empty object decodes as not pro, with
 * no payments and a price of 9.9.
 */
@Serializable
data class BillingStatus(
    @Serializable(with = FlexBoolSerializer::class)
    val pro: Boolean      = false,
    @Serializable(with = FlexStringSerializer::class)
    val proUntil: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val source: String?   = null,
    val subscription: SubscriptionInfo? = null,
    val payments: List<PaymentInfo>     = emptyList(),
    @Serializable(with = FlexDoubleSerializer::class)
    val price: Double           = 9.9,
)
