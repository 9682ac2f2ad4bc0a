package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Conta (Nubank, Bradesco, Itaú etc).
 */
@Serializable
data class Account(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val nome: String = "",
    @Serializable(with = FlexStringSerializer::class) val tipo: String = "corrente",
    @Serializable(with = FlexStringSerializer::class) val cor: String? = null,
    @Serializable(with = FlexStringSerializer::class) val icone: String? = null,
    @Serializable(with = FlexDoubleSerializer::class) val saldoInicial: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val saldoAtual: Double = 0.0,
    @Serializable(with = FlexBoolSerializer::class) val arquivada: Boolean = false,
    @Serializable(with = FlexIntSerializer::class) val ordem: Int = 0,
)
