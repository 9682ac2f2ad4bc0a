/*
 * One series point keyed by mes with recebido and previsto amounts; each field decodes through a
 * Flex serializer and defaults when absent.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SeriePoint(
    @Serializable(FlexStringSerializer::class) val mes: String = "",
    @Serializable(FlexDoubleSerializer::class) val recebido: Double = 0.0,
    @Serializable(FlexDoubleSerializer::class) val previsto: Double = 0.0,
)
