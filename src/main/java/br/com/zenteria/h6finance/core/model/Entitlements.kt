/*
 * Holds pro status with its end and source, the trial offer, a price, and nested limits and
 * capabilities as one serializable value.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take the defaults below, so an empty object decodes as not pro, no
 * trial available, 7 trial days and price 9.9.
 */
@Serializable
data class Entitlements(
    @Serializable(with = FlexBoolSerializer::class) val pro: Boolean = false,
    @Serializable(with = FlexStringSerializer::class) val proUntil: String? = null,
    @Serializable(with = FlexStringSerializer::class) val proSource: String? = null,
    @Serializable(with = FlexBoolSerializer::class) val trialAvailable: Boolean = false,
    @Serializable(with = FlexIntSerializer::class) val trialDays: Int = 7,
    @Serializable(with = FlexDoubleSerializer::class) val price: Double = 9.9,
    val limits: Limits = Limits(),
    val capabilities: Capabilities = Capabilities(),
)
