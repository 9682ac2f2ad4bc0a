package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/** Notificações do app (mais novas primeiro) e quantas ainda não foram lidas. */
@Serializable
data class NotificationsResponse(
    val items: List<AppNotification> = emptyList(),
    @Serializable(with = FlexIntSerializer::class) val unread: Int = 0,
)
