/*
 * Describes one serializable insight with its type, optional icon, title, text and optional
 * InsightAction.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Missing keys take these defaults, so an empty object decodes with tipo set to info.
 */
@Serializable
data class Insight(
    @Serializable(FlexStringSerializer::class) val id: String = "",
    @Serializable(FlexStringSerializer::class) val tipo: String = "info",
    @Serializable(FlexStringSerializer::class) val icone: String? = null,
    @Serializable(FlexStringSerializer::class) val titulo: String = "",
    @Serializable(FlexStringSerializer::class) val texto: String = "",
    val acao: InsightAction? = null,
)
