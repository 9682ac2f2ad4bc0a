package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Full client detail.
 *
 * All list-typed fields default to an empty list.
 */
@Serializable
data class ClientDetail(
    @Serializable(with = FlexStringSerializer::class) val codigo: String = "",
    @Serializable(with = FlexStringSerializer::class) val nome: String = "",
    @Serializable(with = FlexStringSerializer::class) val contato: String? = null,
    @Serializable(with = FlexStringSerializer::class) val email: String? = null,
    @Serializable(with = FlexStringSerializer::class) val documento: String? = null,
    @Serializable(with = FlexStringSerializer::class) val observacoes: String? = null,
    @Serializable(with = FlexStringSerializer::class) val status: String = "em_dia",
    val servicos: List<Service> = emptyList(),

    /** Monthly value estimated for this client. */
    @Serializable(with = FlexDoubleSerializer::class) val mensalEstimado: Double = 0.0,

    /** Total overdue amount for this client. */
    @Serializable(with = FlexDoubleSerializer::class) val atrasadoTotal: Double = 0.0,

    @Serializable(with = FlexStringSerializer::class) val clienteDesde: String? = null,
    val faturasPendentes: List<PendingInvoice> = emptyList(),
    val historico: List<PaidInvoice> = emptyList(),
    val estatisticas: ClientStats = ClientStats(),
    val auditoria: List<AuditEntry> = emptyList(),
)
