/*
 * Holds one client's record as a serializable value that nests a list of Service entries and an
 * optional InvoiceShort. Text and number fields go through custom serializers instead of the
 * defaults.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional when decoding. An
 * absent status becomes "em_dia" and an absent amount becomes 0.0.
 */
@Serializable
data class Client(
    @Serializable(with = FlexStringSerializer::class) val codigo: String = "",
    @Serializable(with = FlexStringSerializer::class) val nome: String = "",
    @Serializable(with = FlexStringSerializer::class) val contato: String? = null,
    @Serializable(with = FlexStringSerializer::class) val email: String? = null,
    @Serializable(with = FlexStringSerializer::class) val documento: String? = null,
    @Serializable(with = FlexStringSerializer::class) val observacoes: String? = null,
    @Serializable(with = FlexStringSerializer::class) val status: String = "em_dia",
    val servicos: List<Service> = emptyList(),
    @Serializable(with = FlexDoubleSerializer::class) val mensalEstimado: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val atrasadoTotal: Double = 0.0,
    val proximaFatura: InvoiceShort? = null,
    @Serializable(with = FlexStringSerializer::class) val clienteDesde: String? = null,
)
