/*
 * Holds a metodo string and a valor double, each read through Flex serializers.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * If a field is absent when decoding, metodo defaults to an empty string and valor to 0.0.
 */
@Serializable
data class MetodoAmount(
    @Serializable(with = FlexStringSerializer::class) val metodo: String = "",
    @Serializable(with = FlexDoubleSerializer::class) val valor: Double = 0.0
)
