/*
 * Serializable usage pair decoded through FlexIntSerializer; used defaults to 0 and limit to null
 * when absent.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LimitUse(
    @Serializable(with = FlexIntSerializer::class) val used: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val limit: Int? = null,
)
