/*
 * Wraps the list of session entries for decoding; an absent sessions key yields an empty list.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SessionsResponse(
    val sessions: List<SessionInfo> = emptyList(),
)
