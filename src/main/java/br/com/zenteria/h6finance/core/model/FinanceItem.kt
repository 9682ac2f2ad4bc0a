/*
 * Holds one billing record decoded with kotlinx.serialization, where every field has a default, so
 * keys absent from the input come out as an empty id, zero amounts, false flags or null. The three
 * display properties have getters only and no backing fields, so they are computed on each read
 * and are not serialized. Each one picks among overlapping fields by a fixed fallback order.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Representa um item de cobrança/fatura.
 * Todos os campos usam FlexSerializers na (de)serialização.
 */
@Serializable
data class FinanceItem(
    @Serializable(FlexStringSerializer::class)
    val id: String = "",

    @Serializable(FlexStringSerializer::class)
    val idCliente: String? = null,

    @Serializable(FlexStringSerializer::class)
    val codigo: String? = null,

    @Serializable(FlexStringSerializer::class)
    val clienteCodigo: String? = null,

    @Serializable(FlexStringSerializer::class)
    val nome: String? = null,

    @Serializable(FlexStringSerializer::class)
    val clienteNome: String? = null,

    @Serializable(FlexStringSerializer::class)
    val contato: String? = null,

    @Serializable(FlexStringSerializer::class)
    val servicos: String? = null,

    @Serializable(FlexStringSerializer::class)
    val ciclo: String? = null,

    @Serializable(FlexStringSerializer::class)
    val dataVencimento: String? = null,

    @Serializable(FlexStringSerializer::class)
    val dataPagamento: String? = null,

    @Serializable(FlexDoubleSerializer::class)
    val valor: Double = 0.0,

    @Serializable(FlexDoubleSerializer::class)
    val valorFatura: Double? = null,

    @Serializable(FlexDoubleSerializer::class)
    val valorAtualizado: Double? = null,

    @Serializable(FlexDoubleSerializer::class)
    val valorAtual: Double? = null,

    @Serializable(FlexDoubleSerializer::class)
    val valorPago: Double? = null,

    @Serializable(FlexStringSerializer::class)
    val metodoPagamento: String? = null,

    @Serializable(FlexIntSerializer::class)
    val diasAtraso: Int = 0,

    @Serializable(FlexDoubleSerializer::class)
    val juros: Double = 0.0,

    @Serializable(FlexBoolSerializer::class)
    val tolerancia: Boolean = false,

    @Serializable(FlexBoolSerializer::class)
    val hoje: Boolean = false,

    @Serializable(FlexBoolSerializer::class)
    val antecipado: Boolean = false,
) {
    // clienteNome wins over nome even when blank, so clienteNome = " " with nome = "Ana" gives a
    // blank choice, and ifBlank then falls through to servicos, not to nome. If servicos is also
    // null, the result is "".
    val displayName: String
        get() = (clienteNome ?: nome).orEmpty().ifBlank { servicos.orEmpty() }

    // Only null falls through, so an empty codigo "" is returned as is. The result is null when
    // both fields are null.
    val displayCodigo: String?
        get() = codigo ?: clienteCodigo

    // Primeiro valor disponível: pago, atualizado, atual, da fatura e, por fim, o valor base.
    val displayValor: Double
        get() = valorPago ?: valorAtualizado ?: valorAtual ?: valorFatura ?: valor
}
