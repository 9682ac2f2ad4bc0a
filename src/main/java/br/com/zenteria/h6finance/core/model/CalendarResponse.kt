package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * When dias is absent it decodes to null, so callers must check for null and for the element's
 * shape.
 */
@Serializable
data class CalendarResponse(
    // Pode ser lista, mapa ou objeto agregado; mantenha flexível
    val dias: JsonElement? = null
)
