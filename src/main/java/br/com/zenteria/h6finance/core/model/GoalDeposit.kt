/*
 * Serializable deposit record; each field is encoded and decoded through a Flex serializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Absent keys default to an empty id, zero valor, and null data and nota.
 */
@Serializable
data class GoalDeposit(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexDoubleSerializer::class) val valor: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class) val data: String? = null,
    @Serializable(with = FlexStringSerializer::class) val nota: String? = null, // nota opcional
)
