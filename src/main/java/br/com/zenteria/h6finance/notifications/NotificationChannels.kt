package br.com.zenteria.h6finance.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** Canais de notificação do app (Android 8+). Criar de novo é inofensivo. */
object NotificationChannels {
    const val REMINDERS = "lembretes"

    fun create(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(REMINDERS, "Lembretes de vencimento", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Avisos de contas a pagar e a receber que vencem em breve."
            },
        )
    }
}
