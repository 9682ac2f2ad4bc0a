/*
 * Holds app-wide settings read with kotlinx.serialization. Each field is decoded through its own
 * custom serializer, and any key missing from the input takes the default shown.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Payment flags, minimum versions and product ids are kept per platform. Only announcement and
 * iapProductIos are nullable and default to null, so callers must handle their absence. The
 * Android product id is non-null.
 */
@Serializable
data class PublicSettings(
    @Serializable(FlexDoubleSerializer::class) val pricePro: Double = 9.9,
    @Serializable(FlexIntSerializer::class) val trialDays: Int = 7,
    @Serializable(FlexBoolSerializer::class) val allowExternalPaymentIos: Boolean = false,
    @Serializable(FlexBoolSerializer::class) val allowExternalPaymentAndroid: Boolean = false,
    @Serializable(FlexStringSerializer::class) val minAppVersionIos: String = "1.0.0",
    @Serializable(FlexStringSerializer::class) val minAppVersionAndroid: String = "1.0.0",
    @Serializable(FlexStringSerializer::class) val announcement: String? = null,
    @Serializable(FlexStringSerializer::class) val supportEmail: String = "support@app.example",
    @Serializable(FlexStringSerializer::class) val termsUrl: String = "https://app.example/legal/termos.php",
    @Serializable(FlexStringSerializer::class) val privacyUrl: String = "https://app.example/legal/privacidade.php",
    @Serializable(FlexStringSerializer::class) val iapProductIos: String? = null,
    @Serializable(FlexStringSerializer::class) val iapProductAndroid: String = "h6finance_pro_monthly",
)
