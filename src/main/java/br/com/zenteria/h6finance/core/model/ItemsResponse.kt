/*
 * Wraps a decoded list under items, which is empty when the key is missing.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ItemsResponse<T>(
    val items: List<T> = emptyList()
)
