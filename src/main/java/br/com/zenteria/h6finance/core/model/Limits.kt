/*
 * Holds two serializable LimitUse values, pagar and receber, each defaulting to a fresh
 * LimitUse().
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Limits(
    val pagar:   LimitUse = LimitUse(),
    val receber: LimitUse = LimitUse()
)
