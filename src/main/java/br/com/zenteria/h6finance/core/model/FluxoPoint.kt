package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/** Saldo de um dia do mês: só o realizado e incluindo os previstos. */
@Serializable
data class FluxoPoint(
    @Serializable(with = FlexStringSerializer::class) val data: String = "",
    @Serializable(with = FlexIntSerializer::class) val dia: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class) val realizado: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val previsto: Double = 0.0,
)
