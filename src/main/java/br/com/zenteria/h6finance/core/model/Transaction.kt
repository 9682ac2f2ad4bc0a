/*
 * Models one financial transaction that kotlinx.serialization can read and write, with each field
 * routed through a custom serializer. The computed flags below only compare the stored string
 * codes against fixed literals, so they follow whatever values were decoded.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional and fills in
 * the default when it is missing.
 */
@Serializable
data class Transaction(
    @Serializable(with = FlexStringSerializer::class)
    val id: String = "",
    @Serializable(with = FlexStringSerializer::class)
    val tipo: String = "saida",          // entrada | saida
    @Serializable(with = FlexStringSerializer::class)
    val descricao: String = "",
    @Serializable(with = FlexDoubleSerializer::class)
    val valor: Double = 0.0,
    @Serializable(with = FlexStringSerializer::class)
    val dataTransacao: String = "",
    @Serializable(with = FlexStringSerializer::class)
    val categoriaId: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val categoriaNome: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val categoriaCor: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val categoriaIcone: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val contaId: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val status: String = "prevista",
    @Serializable(with = FlexStringSerializer::class)
    val periodicidade: String = "unica",
    @Serializable(with = FlexStringSerializer::class)
    val parcelaInfo: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val recorrenciaId: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val notas: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val source: String = "manual",       // manual | gestao
    @Serializable(with = FlexBoolSerializer::class)
    val readonly: Boolean = false,
    @Serializable(with = FlexStringSerializer::class)
    val servicos: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val clienteCodigo: String? = null,
    @Serializable(with = FlexStringSerializer::class)
    val faturaId: String? = null
) {
    // The match is exact and case-sensitive, so any tipo other than "entrada" counts as not
    // entrada.
    val isEntrada get() = tipo == "entrada"
    // With the default status "prevista", a transaction is not realizada unless status is set.
    val isRealizada get() = status == "realizada"
    val isGestao get() = source == "gestao"
    // Both conditions must hold: recorrenciaId "r1" with periodicidade "unica" gives false, and a
    // blank recorrenciaId gives false for any periodicidade.
    val isSerie get() = !recorrenciaId.isNullOrBlank() && periodicidade != "unica"
}
