/*
 * Holds one notification decoded with kotlinx.serialization. Text fields pass through
 * FlexStringSerializer, and the data payload stays an untyped JsonElement tree for callers to
 * read.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so a JSON object missing any key still decodes.
 */
@Serializable
data class AppNotification(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val type: String = "",
    @Serializable(with = FlexStringSerializer::class) val title: String = "",
    @Serializable(with = FlexStringSerializer::class) val body: String = "",
    val data: JsonElement? = null,
    @Serializable(with = FlexStringSerializer::class) val readAt: String? = null,
    @Serializable(with = FlexStringSerializer::class) val createdAt: String? = null,
)
