/*
 * Models one session entry decoded through kotlinx.serialization, with each field read through a
 * custom serializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode to an empty id, null strings and a false current flag.
 */
@Serializable
data class SessionInfo(
    @Serializable(FlexStringSerializer::class) val id: String = "",
    @Serializable(FlexStringSerializer::class) val platform: String? = null,
    @Serializable(FlexStringSerializer::class) val deviceName: String? = null,
    @Serializable(FlexStringSerializer::class) val lastUsedAt: String? = null,
    @Serializable(FlexBoolSerializer::class) val current: Boolean = false,
)
