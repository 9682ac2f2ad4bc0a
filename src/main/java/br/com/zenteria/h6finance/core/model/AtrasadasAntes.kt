/*
 * Carries one integer count and two double amounts, each decoded through its own custom
 * serializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Zero defaults let absent keys decode without error.
 */
@Serializable
data class AtrasadasAntes(
    @Serializable(with = FlexIntSerializer::class) val n: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class) val sai: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val ent: Double = 0.0,
)
