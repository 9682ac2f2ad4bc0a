/*
 * Defines a goal record for kotlinx.serialization, handing each string and number field to
 * FlexStringSerializer or FlexDoubleSerializer and nesting a list of GoalDeposit entries.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks a key still decodes: id and nome become empty,
 * the amounts 0.0, the nullable fields null and aportes an empty list.
 */
@Serializable
data class Goal(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val nome: String = "",
    @Serializable(with = FlexDoubleSerializer::class) val valorAlvo: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val valorAtual: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class) val dataAlvo: String? = null,
    @Serializable(with = FlexStringSerializer::class) val cor: String? = null,
    @Serializable(with = FlexStringSerializer::class) val icone: String? = null,
    @Serializable(with = FlexStringSerializer::class) val concluidaAt: String? = null,
    @Serializable(with = FlexDoubleSerializer::class) val percentual: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val falta: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val sugestaoMensal: Double? = null,
    val aportes: List<GoalDeposit> = emptyList()
)
