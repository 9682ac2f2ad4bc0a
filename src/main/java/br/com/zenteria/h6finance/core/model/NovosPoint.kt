package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/** Novos clientes de um mês (série de 6 meses). */
@Serializable
data class NovosPoint(
    @Serializable(with = FlexStringSerializer::class) val mes: String = "",
    @Serializable(with = FlexIntSerializer::class) val n: Int = 0,
)
