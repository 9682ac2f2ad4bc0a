/*
 * Converts ISO-style date, month and timestamp strings into java.time values and renders them as
 * pt-BR labels. It takes "today", the current month and the current clock from AppZone. Parsers
 * return null instead of throwing. The String-taking formatters build on those parsers and fall
 * back to the raw input, or to an empty string for null, when parsing fails. groupLabel and
 * relative read the wall clock, so their output changes over time.
 */
package br.com.zenteria.h6finance.core.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit

/**
 * Utilitários de datas. Usa o fuso do app (America/Fortaleza) para
 * descobrir o "mês atual"/"hoje".
 */
object Dates {
    private val isoFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    private val brFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", PtBR)
    private val brShort: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM", PtBR)

    fun today(): LocalDate = LocalDate.now(AppZone)

    fun currentMonth(): YearMonth = YearMonth.now(AppZone)

    /**
     * Only the first 10 characters are read, so a full timestamp such as "2024-03-05T10:00:00Z"
     * yields 2024-03-05. Null fails on !! and ends as null, like malformed text.
     */
    fun parse(s: String?): LocalDate? = runCatching {
        LocalDate.parse(s!!.take(10), isoFormatter)
    }.getOrNull()

    /**
     * Reads the first 7 characters, so "2024-03-15" gives 2024-03.
     */
    fun parseMonth(s: String?): YearMonth? = runCatching {
        YearMonth.parse(s!!.take(7))
    }.getOrNull()

    fun parseDateTime(s: String?): LocalDateTime? {
        if (s.isNullOrBlank()) return null
        return runCatching {
            // Text carrying an offset is shifted to AppZone wall time before the offset is
            // dropped.
            OffsetDateTime.parse(s).atZoneSameInstant(AppZone).toLocalDateTime()
        }.getOrNull() ?: runCatching {
            // Fallback for offset-less text: "2024-03-05 10:00:00.123" becomes
            // "2024-03-05T10:00:00", which drops the fractional seconds.
            LocalDateTime.parse(s.replace(' ', 'T').take(19))
        }.getOrNull()
    }

    fun iso(d: LocalDate): String = d.format(isoFormatter)

    fun monthKey(m: YearMonth): String = m.toString()

    fun br(d: LocalDate): String = d.format(brFormatter)

    /**
     * Falls back to the original text when it is not an ISO date, and to an empty string for null.
     */
    fun br(s: String?): String = parse(s)?.let { br(it) } ?: (s ?: "")

    fun short(s: String?): String = parse(s)?.format(brShort) ?: (s ?: "")

    fun monthName(m: YearMonth): String {
        val full = m.month.getDisplayName(TextStyle.FULL, PtBR)
        return full.replaceFirstChar { it.uppercase(PtBR) }
    }

    fun monthTitle(m: YearMonth): String = "${monthName(m)} ${m.year}"

    fun monthShort(m: YearMonth): String {
        val s = m.month.getDisplayName(TextStyle.SHORT, PtBR).replace(".", "")
        return s.replaceFirstChar { it.uppercase(PtBR) }
    }

    fun monthShortYear(m: YearMonth): String = "${monthShort(m).lowercase(PtBR)}/${m.year}"

    fun monthLabel(key: String?): String = parseMonth(key)?.let { monthShort(it) } ?: (key ?: "")

    fun weekdayDay(d: LocalDate): String {
        val dow = d.dayOfWeek.getDisplayName(TextStyle.SHORT, PtBR).replace(".", "")
            .replaceFirstChar { it.uppercase(PtBR) }
        val mo = d.month.getDisplayName(TextStyle.SHORT, PtBR).replace(".", "")
        return "$dow, ${d.dayOfMonth} $mo"
    }

    fun groupLabel(d: LocalDate, overdue: Boolean): String {
        val t = today()
        return when {
            // Overdue takes precedence, so an overdue item dated today is still labelled
            // "Atrasado".
            overdue -> "Atrasado"
            d == t -> "Hoje"
            d == t.plusDays(1) -> "Amanhã"
            d == t.minusDays(1) -> "Ontem"
            else -> weekdayDay(d)
        }
    }

    fun relative(s: String?): String {
        // Unparseable input goes to br(s), which returns the text unchanged when it is not an ISO
        // date either.
        val dt = parseDateTime(s) ?: return br(s)
        val now = LocalDateTime.now(AppZone)
        val min = ChronoUnit.MINUTES.between(dt, now)
        return when {
            // Minutes are truncated, and a future timestamp gives a negative count and so shows
            // "agora". For example, 90 minutes ago shows "há 1 h" by integer division. From 10080
            // minutes (7 days) the absolute date is shown instead.
            min < 1 -> "agora"
            min < 60 -> "há $min min"
            min < 1440 -> "há ${min / 60} h"
            min < 10080 -> "há ${min / 1440} d"
            else -> br(dt.toLocalDate())
        }
    }

    /**
     * The result is signed and is negative when b is before a.
     */
    fun daysBetween(a: LocalDate, b: LocalDate): Long = ChronoUnit.DAYS.between(a, b)

    fun greeting(): String {
        val h = LocalDateTime.now(AppZone).hour
        return when {
            h in 5..11 -> "Bom dia"
            h in 12..17 -> "Boa tarde"
            else -> "Boa noite"
        }
    }

    /**
     * plusMonths clamps to the month's last day, so Jan 31 plus 1 month gives Feb 28 or 29.
     */
    fun addMonths(d: LocalDate, months: Long): LocalDate = d.plusMonths(months)
}
