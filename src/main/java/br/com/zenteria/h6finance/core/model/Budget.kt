/*
 * Holds one budget entry as a serializable data class, and every field is encoded and decoded
 * through a custom serializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional: an input
 * holding only an id yields a budget with null category id, colour and icon, empty category name,
 * zero limit, spend and percentage, and status ok.
 */
@Serializable
data class Budget(
    @Serializable(with = FlexStringSerializer::class)
    val id: String = "",
    @Serializable(with = FlexStringSerializer::class)
    val categoriaId: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val categoriaNome: String = "",
    @Serializable(with = FlexStringSerializer::class)
    val cor: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val icone: String? = null,
    @Serializable(with = FlexDoubleSerializer::class)
    val valorLimite: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class)
    val gasto: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class)
    val percentual: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class)
    val status: String = "ok"
)
