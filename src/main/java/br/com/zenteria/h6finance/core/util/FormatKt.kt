@file:JvmName("FormatKt")

package br.com.zenteria.h6finance.core.util

import java.time.ZoneId
import java.util.Locale

val PtBR: Locale = Locale.forLanguageTag("pt-BR")

/**
 * The day and month boundaries follow this fixed zone, not the device zone.
 */
val AppZone: ZoneId = ZoneId.of("America/Fortaleza")

fun cicloLabel(ciclo: String?): String = when (ciclo) {
    "mensal" -> "Mensal"
    "trimestral" -> "Trimestral"
    "semestral" -> "Semestral"
    "anual" -> "Anual"
    "unica" -> "Única"
    else -> (ciclo ?: "").replaceFirstChar { it.uppercase() }
}

/**
 * "mensal", "unica", null and unknown values all count as 1 month.
 */
fun cicloMonths(ciclo: String?): Long = when (ciclo) {
    "trimestral" -> 3
    "semestral" -> 6
    "anual" -> 12
    else -> 1
}

fun metodoLabel(m: String?): String = when (m) {
    "pix" -> "PIX"
    "cartao", "card" -> "Cartão"
    "boleto" -> "Boleto"
    "transferencia" -> "Transferência"
    "especie" -> "Espécie"
    "google" -> "Google Play"
    "apple" -> "App Store"
    "coupon" -> "Cupom"
    "admin" -> "Cortesia"
    "outro" -> "Outro"
    "recurring" -> "Recorrente"
    "", null -> "—"
    else -> m.replaceFirstChar { it.uppercase() }
}

/**
 * The value is expected already on a 0–100 scale, so 12.6 gives "13%".
 */
fun percentText(v: Double): String = String.format(PtBR, "%.0f%%", v)

/**
 * "Ana Maria Souza" gives "AS". A single word gives its first two letters, and blank input gives
 * "?".
 */
fun initials(name: String): String {
    val parts = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    return when {
        parts.isEmpty() -> "?"
        parts.size == 1 -> parts[0].take(2).uppercase(PtBR)
        else -> (parts.first().take(1) + parts.last().take(1)).uppercase(PtBR)
    }
}
