/*
 * Holds one user's profile, plan, interest and notification settings as an immutable value that
 * kotlinx.serialization encodes and decodes. Every property names its own Flex serializer and has
 * a default, so a payload that lacks a key still decodes; plan then becomes free and notifyHour
 * becomes 8.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Only the constructor properties are serialized; firstName has no backing field, so it is worked
 * out again on every read. For a name of "  Ana Maria " it gives Ana; for a blank name it gives
 * the username, or an empty string when that is null.
 */
@Serializable
data class User(
    @Serializable(FlexStringSerializer::class) val id: String = "",
    @Serializable(FlexStringSerializer::class) val name: String = "",
    @Serializable(FlexStringSerializer::class) val email: String? = null,
    @Serializable(FlexStringSerializer::class) val username: String? = null,
    @Serializable(FlexStringSerializer::class) val avatarUrl: String? = null,
    @Serializable(FlexStringSerializer::class) val phone: String? = null,
    @Serializable(FlexBoolSerializer::class) val isLegacy: Boolean = false,
    @Serializable(FlexBoolSerializer::class) val isAdmin: Boolean = false,
    @Serializable(FlexStringSerializer::class) val plan: String = "free",
    @Serializable(FlexStringSerializer::class) val proUntil: String? = null,
    @Serializable(FlexStringSerializer::class) val proSource: String? = null,
    @Serializable(FlexBoolSerializer::class) val dizimoEnabled: Boolean = false,
    @Serializable(FlexStringSerializer::class) val jurosTipo: String = "fixo_dia",
    @Serializable(FlexDoubleSerializer::class) val jurosValor: Double = 1.0,
    @Serializable(FlexDoubleSerializer::class) val multaPercent: Double = 0.0,
    @Serializable(FlexBoolSerializer::class) val toleranciaDomingo: Boolean = true,
    @Serializable(FlexBoolSerializer::class) val morningEmail: Boolean = true,
    @Serializable(FlexBoolSerializer::class) val pushEnabled: Boolean = true,
    @Serializable(FlexIntSerializer::class) val notifyHour: Int = 8,
    @Serializable(FlexBoolSerializer::class) val hasPassword: Boolean = true,
    @Serializable(FlexBoolSerializer::class) val appleLinked: Boolean = false,
    @Serializable(FlexBoolSerializer::class) val googleLinked: Boolean = false,
    @Serializable(FlexStringSerializer::class) val createdAt: String? = null
) {
    // First word of the name, falling back to the username when that word is blank
    val firstName: String get() = name.trim().split(" ").firstOrNull().orEmpty().ifBlank { username.orEmpty() }
}
