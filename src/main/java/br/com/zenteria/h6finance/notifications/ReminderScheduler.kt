package br.com.zenteria.h6finance.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import br.com.zenteria.h6finance.core.data.AccountRepository
import br.com.zenteria.h6finance.core.model.Reminder
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.net.H6Json
import br.com.zenteria.h6finance.core.util.AppZone
import java.time.LocalDateTime
import java.time.OffsetDateTime
import kotlinx.serialization.builtins.ListSerializer

/**
 * Agenda os lembretes via [AlarmManager], com o link embutido. O `key` de
 * cada lembrete é a identidade do alarme: a mesma `key` = o mesmo
 * PendingIntent, então re-agendar não duplica.
 */
class ReminderScheduler(
    private val context: Context,
    private val accountRepo: AccountRepository,
) {
    private val prefs =
        context.getSharedPreferences("h6_reminders", Context.MODE_PRIVATE)
    /**
     * getSystemService may return null, hence the safe calls on alarm.
     */
    private val alarm = context.getSystemService(AlarmManager::class.java)

    /**
     * Sincroniza com o backend e (re)agenda os alarmes futuros.
     * Retorna o nº de alarmes agendados, ou -1 se a busca dos lembretes falhar.
     */
    suspend fun sync(): Int {
        // Re-tenta o registro do token antes de buscar os lembretes.
        PushManager.registerToken(context, accountRepo)
        return when (val r = accountRepo.reminders(30)) {
            is ApiResult.Ok -> {
                val list = r.data.items
                // The list is saved before scheduling so rescheduleFromStore can rebuild the
                // alarms without the network.
                prefs.edit().putString(KEY_LIST, H6Json.encodeToString(ListSerializer(Reminder.serializer()), list)).apply()
                schedule(list)
            }
            else -> -1
        }
    }

    /**
     * Re-agenda a partir da ÚLTIMA lista salva localmente.
     * NÃO toca a rede. Lista ilegível conta como vazia.
     */
    fun rescheduleFromStore(): Int {
        // With nothing saved, this returns 0 and leaves existing alarms untouched.
        val raw = prefs.getString(KEY_LIST, null) ?: return 0
        val list = runCatching {
            H6Json.decodeFromString(ListSerializer(Reminder.serializer()), raw)
        }.getOrElse { emptyList() }
        // An undecodable list becomes empty, which still cancels every previously scheduled alarm.
        return schedule(list)
    }

    private fun schedule(list: List<Reminder>): Int {
        // Limpa a agenda anterior (por chave) antes de re-agendar — assim um
        // lembrete removido no backend para de disparar.
        cancelScheduled()

        val now = System.currentTimeMillis()
        val scheduled = mutableSetOf<String>()
        for (rem in list) {
            val whenMs = parseMillis(rem.fireAt) ?: continue
            // A fire time equal to now is skipped as well.
            if (whenMs <= now) continue // nunca agenda o passado
            val intent = pendingIntent(rem, create = true) ?: continue
            runCatching {
                // Alarme único (não repete).
                alarm?.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, whenMs, intent)
            }
            // The saved set is exactly what cancelScheduled cancels on the next run.
            scheduled += rem.key
        }
        prefs.edit().putStringSet(KEY_SCHEDULED, scheduled).apply()
        return scheduled.size
    }

    private fun cancelScheduled() {
        val prev = prefs.getStringSet(KEY_SCHEDULED, emptySet()).orEmpty()
        for (key in prev) {
            // This must rebuild the same class, action and request code as pendingIntent(), or
            // FLAG_NO_CREATE finds nothing to cancel.
            val intent = Intent(context, ReminderReceiver::class.java)
                .setAction("$ACTION_PREFIX$key")
            val pi = PendingIntent.getBroadcast(
                context, key.hashCode(), intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            ) ?: continue
            alarm?.cancel(pi)
            // Cancelling the PendingIntent itself means a later FLAG_NO_CREATE lookup for this key
            // returns null.
            pi.cancel()
        }
    }

    /** Cancela tudo e limpa a lista salva. */
    fun cancelAll() {
        cancelScheduled()
        // This clears both the list and the scheduled set, so cancelScheduled must run first while
        // it can still read the keys.
        prefs.edit().clear().apply()
    }

    /**
     * PendingIntent por chave (id determinístico via `key`). Para AGENDAR usa
     * `FLAG_UPDATE_CURRENT`; sem [create] usa `FLAG_NO_CREATE` (cai no `null`
     * se nunca foi criado).
     */
    private fun pendingIntent(rem: Reminder, create: Boolean): PendingIntent? {
        // The action carries the key, so two keys with colliding hashCodes still get distinct
        // PendingIntents. Extras play no part in that matching.
        val intent = Intent(context, ReminderReceiver::class.java)
            .setAction("$ACTION_PREFIX${rem.key}")
            .putExtra(ReminderReceiver.EXTRA_TITLE, rem.title)
            .putExtra(ReminderReceiver.EXTRA_BODY, rem.body)
            .putExtra(ReminderReceiver.EXTRA_LINK, rem.deepLink)
            .putExtra(ReminderReceiver.EXTRA_ID, rem.key.hashCode())
        // Sempre imutável.
        val flags = if (create) {
            // FLAG_UPDATE_CURRENT swaps in new extras, so an edited title, body or link takes
            // effect on re-schedule.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        }
        return PendingIntent.getBroadcast(context, rem.key.hashCode(), intent, flags)
    }

    /**
     * An offset timestamp is parsed as is. Otherwise a space becomes 'T' and only the first 19
     * characters are read in AppZone, so fractional seconds are dropped.
     */
    private fun parseMillis(s: String): Long? =
        runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(s.replace(' ', 'T').take(19)).atZone(AppZone).toInstant().toEpochMilli() }
            .getOrNull()

    private companion object {
        const val ACTION_PREFIX = "br.com.zenteria.h6finance.REMINDER."
        const val KEY_LIST = "list"
        const val KEY_SCHEDULED = "scheduled"
    }
}
