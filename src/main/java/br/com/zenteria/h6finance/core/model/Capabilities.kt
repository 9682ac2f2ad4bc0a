/*
 * Holds feature flags decoded with kotlinx.serialization, each boolean read through
 * FlexBoolSerializer instead of the default boolean decoding.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON take these defaults, so budgets and goals come out enabled and every
 * other flag disabled.
 */
@Serializable
data class Capabilities(
    @Serializable(with = FlexBoolSerializer::class)
    val clients: Boolean = false,
    @Serializable(with = FlexBoolSerializer::class)
    val accounts: Boolean = false,
    @Serializable(with = FlexBoolSerializer::class)
    val budgets: Boolean = true,
    @Serializable(with = FlexBoolSerializer::class)
    val goals: Boolean = true,
    @Serializable(with = FlexBoolSerializer::class)
    val reportsAdvanced: Boolean = false,
    @Serializable(with = FlexBoolSerializer::class)
    val export: Boolean = false,
    @Serializable(with = FlexBoolSerializer::class)
    val legacy: Boolean = false
)
