/*
 * Holds one reminder as text fields, each one read and written through FlexStringSerializer.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks a key still decodes, giving an empty string or
 * null for deepLink.
 */
@Serializable
data class Reminder(
    @Serializable(with = FlexStringSerializer::class) val key: String = "",
    @Serializable(with = FlexStringSerializer::class) val fireAt: String = "",
    @Serializable(with = FlexStringSerializer::class) val title: String = "",
    @Serializable(with = FlexStringSerializer::class) val body: String = "",
    @Serializable(with = FlexStringSerializer::class) val deepLink: String? = null,
)
