/*
 * Carries one category's total and percentage as a serializable record, with each field decoded
 * through the Flex string or double serializers.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take the defaults, so an empty object decodes to a blank name, null
 * ids and zero amounts.
 */
@Serializable
data class CategoryAmount(
    @Serializable(with = FlexStringSerializer::class) val categoriaId: String? = null,
    @Serializable(with = FlexStringSerializer::class) val nome: String = "",
    @Serializable(with = FlexStringSerializer::class) val cor: String? = null,
    @Serializable(with = FlexStringSerializer::class) val icone: String? = null,
    @Serializable(with = FlexDoubleSerializer::class) val valor: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val percentual: Double = 0.0
)
