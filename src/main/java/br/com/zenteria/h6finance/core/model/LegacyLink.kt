/*
 * Serializable link record; every field decodes through FlexStringSerializer, and displayTitle
 * derives a single name to show.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LegacyLink(
    @Serializable(with = FlexStringSerializer::class) val titulo: String = "",
    @Serializable(with = FlexStringSerializer::class) val url: String = "",
    @Serializable(with = FlexStringSerializer::class) val icone: String = "",
    @Serializable(with = FlexStringSerializer::class) val label: String? = null,
    @Serializable(with = FlexStringSerializer::class) val title: String? = null,
) {
    /**
     * A blank titulo falls back to title, then label, then url. For example, titulo " ", title
     * null and label "Docs" yields "Docs".
     */
    val displayTitle: String get() = when {
        titulo.isNotBlank() -> titulo
        else -> title ?: label ?: url
    }
}
