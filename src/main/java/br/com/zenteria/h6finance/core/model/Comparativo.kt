/*
 * Serializable month comparison that keeps both month payloads as raw JSON trees; every field is
 * nullable and defaults to null.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Comparativo(
    val mesAtual: JsonElement? = null,
    val mesAnterior: JsonElement? = null,
    @Serializable(with = FlexDoubleSerializer::class) val variacaoPercent: Double? = null,
)
