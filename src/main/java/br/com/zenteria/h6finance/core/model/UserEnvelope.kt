/*
 * Wraps one User under a "user" key; a missing key decodes as User().
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UserEnvelope(
    val user: User = User()
)
