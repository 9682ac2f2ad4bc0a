/*
 * Holds a checkout result as a kotlinx-serializable value, with each field read through a custom
 * Flex serializer rather than the default one.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes: absent strings become
 * null and an absent amount becomes 0.0.
 */
@Serializable
data class CheckoutResponse(
    @Serializable(with = FlexStringSerializer::class)
    val paymentId: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val qrCode: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val qrCodeBase64: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val ticketUrl: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val expiresAt: String? = null,
    @Serializable(with = FlexDoubleSerializer::class)
    val amount: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class)
    val initPoint: String? = null
)
