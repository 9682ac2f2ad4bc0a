/*
 * Carries one suggestion record through kotlinx.serialization, decoding each field with the Flex
 * serializer that matches its type.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as tipo "saida", empty descricao, null
 * categoriaId, valor 0.0 and n 0.
 */
@Serializable
data class Suggestion(
    @Serializable(with = FlexStringSerializer::class) val tipo: String = "saida",
    @Serializable(with = FlexStringSerializer::class) val descricao: String = "",
    @Serializable(with = FlexStringSerializer::class) val categoriaId: String? = null,
    @Serializable(with = FlexDoubleSerializer::class) val valor: Double = 0.0,
    @Serializable(with = FlexIntSerializer::class) val n: Int = 0
)
