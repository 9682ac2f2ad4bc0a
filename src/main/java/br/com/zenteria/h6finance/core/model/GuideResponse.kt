/*
 * Holds guideDone entries, each read via FlexStringSerializer; a missing key yields an empty list.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GuideResponse(
    val guideDone: List<@Serializable(with = FlexStringSerializer::class) String> = emptyList(),
)
