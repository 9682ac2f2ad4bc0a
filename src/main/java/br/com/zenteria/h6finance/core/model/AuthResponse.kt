/*
 * Carries a token, a User and the isNew flag decoded from JSON; any absent key takes its default.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    @Serializable(with = FlexStringSerializer::class) val token: String = "",
    val user: User = User(),
    @Serializable(with = FlexBoolSerializer::class) val isNew: Boolean = false,
)
