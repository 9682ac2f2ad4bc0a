/*
 * Serializable summary of client counts plus an mrr figure, decoded from JSON by
 * kotlinx.serialization.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode as zero instead of failing.
 */
@Serializable
data class ClientsResumo(
    @Serializable(with = FlexIntSerializer::class) val total: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val ativos: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val atrasados: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val suspensos: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class) val mrr: Double = 0.0,
)
