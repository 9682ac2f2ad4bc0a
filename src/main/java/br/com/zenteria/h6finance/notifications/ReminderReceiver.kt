/*
 * Turns a broadcast carrying title, body, link and id extras into a posted notification. onReceive
 * reads the extras and passes them to show, which other code can also call with its own channel.
 * show checks the notification permission, makes sure the channels exist, builds a MainActivity
 * launch intent carrying the link as data, and posts the result. The same id serves as both the
 * PendingIntent request code and the notification id.
 */
package br.com.zenteria.h6finance.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import br.com.zenteria.h6finance.MainActivity
import br.com.zenteria.h6finance.R

/**
 * Recebe o alarme e mostra o lembrete. Os extras vêm do lembrete
 * sincronizado (título/corpo/link), montados pelo [ReminderScheduler].
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without a title is dropped, while a missing body falls back to empty text.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: return
        val body = intent.getStringExtra(EXTRA_BODY) ?: ""
        val link = intent.getStringExtra(EXTRA_LINK)
        // Without an id extra the title's hashCode is used, so two reminders with the same title
        // replace each other.
        val id = intent.getIntExtra(EXTRA_ID, title.hashCode())
        show(context, id, title, body, link, NotificationChannels.REMINDERS)
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_BODY = "body"
        const val EXTRA_LINK = "link"
        const val EXTRA_ID = "nid"

        /** Exibe uma notificação. No-op sem POST_NOTIFICATIONS. */
        fun show(
            context: Context,
            id: Int,
            title: String,
            body: String,
            link: String?,
            channel: String,
        ) {
            // The runtime permission exists only from Android 13, so older versions skip this
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    context, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) return
            NotificationChannels.create(context)

            val launch = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // A null or blank link leaves data unset, and the activity then opens without a
                // URI.
                if (!link.isNullOrBlank()) data = Uri.parse(link)
            }
            // Keying by id gives each notification its own PendingIntent, and FLAG_UPDATE_CURRENT
            // refreshes the data when an id repeats.
            val pending = PendingIntent.getActivity(
                context,
                id,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val notification = NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_stat_h6)
                .setColor(ContextCompat.getColor(context, R.color.notification_accent))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pending)
                .build()
            // Any exception from notify is swallowed so the receiver never crashes.
            runCatching { NotificationManagerCompat.from(context).notify(id, notification) }
        }
    }
}
