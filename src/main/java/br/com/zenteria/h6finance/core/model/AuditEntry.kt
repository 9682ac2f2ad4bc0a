/*
 * Holds one audit record decoded from JSON; the string fields go through FlexStringSerializer and
 * detalhe stays an untyped JsonElement.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so a missing key decodes to an empty string or null instead of
 * failing.
 */
@Serializable
data class AuditEntry(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val tipo: String = "",
    val detalhe: JsonElement? = null,
    @Serializable(with = FlexStringSerializer::class) val createdAt: String? = null,
)
