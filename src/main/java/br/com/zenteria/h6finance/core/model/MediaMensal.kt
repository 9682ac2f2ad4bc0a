/*
 * Holds entradas and saidas as doubles read through FlexDoubleSerializer, each defaulting to 0.0
 * when absent.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MediaMensal(
    @Serializable(with = FlexDoubleSerializer::class) val entradas: Double = 0.0,
    @Serializable(with = FlexDoubleSerializer::class) val saidas:   Double = 0.0
)
