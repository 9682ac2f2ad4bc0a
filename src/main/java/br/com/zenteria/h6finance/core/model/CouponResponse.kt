/*
 * Holds a coupon check result decoded with kotlinx.serialization, where each field goes through
 * its own custom serializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * A missing field takes its default, so an empty object decodes as invalid with a final price of
 * 0.0.
 */
@Serializable
data class CouponResponse(
    @Serializable(with = FlexBoolSerializer::class) val valid: Boolean = false,
    @Serializable(with = FlexStringSerializer::class) val type: String? = null,
    @Serializable(with = FlexDoubleSerializer::class) val value: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val finalPrice: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class) val message: String? = null,
)
