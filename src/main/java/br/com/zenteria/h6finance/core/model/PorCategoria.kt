/*
 * Serializable pair of CategoryAmount lists, each defaulting to empty when the field is absent
 * from input.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PorCategoria(
    val entrada: List<CategoryAmount> = emptyList(),
    val saida:   List<CategoryAmount> = emptyList(),
)
