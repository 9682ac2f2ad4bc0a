/*
 * Holds the pt-BR locale and the AppZone time zone that Dates shares. It maps stored code strings
 * for billing cycles and payment methods to Portuguese display labels and formats amounts in
 * reais. Money builds a fresh DecimalFormat on each call over one shared pt-BR symbol set, so
 * output uses '.' for grouping and ',' for decimals.
 */
package br.com.zenteria.h6finance.core.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs

val PtBR: Locale = Locale.forLanguageTag("pt-BR")

val AppZone: ZoneId = ZoneId.of("America/Fortaleza")

/**
 * Unknown codes are shown with their first letter capitalised, and null becomes an empty string.
 */
fun cicloLabel(ciclo: String?): String = when (ciclo) {
    "mensal" -> "Mensal"
    "trimestral" -> "Trimestral"
    "semestral" -> "Semestral"
    "anual" -> "Anual"
    "unica" -> "Única"
    else -> (ciclo ?: "").replaceFirstChar { it.uppercase() }
}

/**
 * Every other value, including "mensal", "unica" and null, counts as 1 month.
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
 * Rounds to a whole number, so 12.6 gives "13%".
 */
fun percentText(v: Double): String = String.format(PtBR, "%.0f%%", v)

fun initials(name: String): String {
    // Splitting on runs of whitespace after trim keeps extra spaces between words from producing
    // empty parts.
    val parts = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    return when {
        parts.isEmpty() -> "?"
        // One word gives its first two letters ("ana" gives "AN"). More words give the first and
        // last initials ("Ana Maria Souza" gives "AS").
        parts.size == 1 -> parts[0].take(2).uppercase(PtBR)
        else -> (parts.first().take(1) + parts.last().take(1)).uppercase(PtBR)
    }
}

/** Valores em reais no formato pt-BR: "R$ 1.234,56". */
object Money {
    private val symbols = DecimalFormatSymbols(PtBR)

    /** "1.234,56", sem símbolo. */
    fun plain(v: Double): String = DecimalFormat("#,##0.00", symbols).format(v)

    /** "R$ 1.234,56"; negativos como "-R$ 1.234,56". */
    fun format(v: Double): String = (if (v < 0) "-R$ " else "R$ ") + plain(abs(v))

    /** Com sinal explícito, como nas linhas de lançamento: "+ R$ 10,00" / "− R$ 10,00". */
    fun formatSigned(v: Double): String = (if (v < 0) "− " else "+ ") + format(abs(v))

    /** Valor oculto. */
    fun masked(): String = "R$ •••••"

    /** Compacto para espaços pequenos: "R$ 950", "R$ 1,2 mil", "R$ 3,4 mi". */
    fun fmtShort(v: Double): String {
        val a = abs(v)
        // For example, 1234 is 1.234 thousand, shown with at most one decimal as "R$ 1,2 mil". The
        // sign is added separately because the body is built from abs(v).
        val short = DecimalFormat("#,##0.#", symbols)
        val body = when {
            a >= 1_000_000 -> short.format(a / 1_000_000) + " mi"
            a >= 1_000 -> short.format(a / 1_000) + " mil"
            else -> DecimalFormat("#,##0", symbols).format(a)
        }
        return (if (v < 0) "-R$ " else "R$ ") + body
    }

    fun fromCents(c: Long): Double = c / 100.0

    /**
     * Rounds rather than truncates, because 0.29 * 100 is 28.999… in double and must become 29.
     */
    fun toCents(v: Double): Long = Math.round(v * 100)
}
