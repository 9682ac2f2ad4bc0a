/*
 * Carries subscription details through kotlinx.serialization, routing every field through
 * FlexStringSerializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults make each key optional when decoding: provider and status become empty strings, and the
 * other two become null.
 */
@Serializable
data class SubscriptionInfo(
    @Serializable(with = FlexStringSerializer::class) val provider: String = "",
    @Serializable(with = FlexStringSerializer::class) val status: String = "",
    @Serializable(with = FlexStringSerializer::class) val currentPeriodEnd: String? = null,
    @Serializable(with = FlexStringSerializer::class) val manageUrl: String? = null
)
