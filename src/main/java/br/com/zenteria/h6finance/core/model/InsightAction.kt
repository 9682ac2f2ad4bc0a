/*
 * Serializable action pairing a rota with its label, each defaulting when absent from the input.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class InsightAction(
    @Serializable(FlexStringSerializer::class) val rota: String = "",
    @Serializable(FlexStringSerializer::class) val label: String = "",
)
