/*
 * Wraps reminders under items, and decodes to an empty list when that key is absent.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RemindersResponse(
    val items: List<Reminder> = emptyList(),
)
