/*
 * Serializable string list whose elements decode through FlexStringSerializer, defaulting to empty
 * when absent.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PreviewDatesResponse(
    val datas: List<@Serializable(with = FlexStringSerializer::class) String> = emptyList(),
)
