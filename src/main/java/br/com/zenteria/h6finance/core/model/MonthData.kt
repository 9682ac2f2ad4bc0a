package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Dados de um mês: transações, categorias, sugestões, saldo e totais.
 */
@Serializable
data class MonthData(
    @Serializable(with = FlexStringSerializer::class)
    val month: String = "",
    @Serializable(with = FlexStringSerializer::class)
    val today: String = "",
    val transacoes: List<Transaction> = emptyList(),
    val categorias: List<Category> = emptyList(),
    val sugestoes: List<Suggestion> = emptyList(),
    @Serializable(with = FlexDoubleSerializer::class)
    val saldoAnterior: Double = 0.0,
    val atrasadasAntes: AtrasadasAntes = AtrasadasAntes(),
    val totais: Totais = Totais(),
    @Serializable(with = FlexBoolSerializer::class)
    val gestaoSync: Boolean = false,
    @Serializable(with = FlexStringSerializer::class) val syncErro: String? = null
)
