package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * KPIs financeiros. Os campos numéricos usam os serializers flexíveis
 * FlexDoubleSerializer e FlexIntSerializer.
 */

@Serializable
data class FinanceKpis(
    @Serializable(with = FlexDoubleSerializer::class) val recebidoMes: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val previstoMes: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val aReceberMes: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val atrasadoTotal: Double = 0.0,
    @Serializable(with = FlexIntSerializer::class) val qtdPagasMes: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val qtdTotalMes: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class) val adimplencia: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val mrr: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val ticketMedio: Double = 0.0,
    @Serializable(with = FlexIntSerializer::class) val clientesAtivos: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val novosMes: Int = 0,
)
