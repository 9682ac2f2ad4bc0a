package br.com.zenteria.h6finance.ui.theme

import androidx.compose.ui.graphics.Color

/** Cores da marca H6 (gradiente aurora: azul → roxo → laranja). */
object Brand {
    val blue = Color(0xFF3B82F6)
    val purple = Color(0xFF8B5CF6)
    val orange = Color(0xFFF97316)
    val indigo = Color(0xFF6366F1)
    val rose = Color(0xFFE11D48)
    val deepPurple = Color(0xFF7C3AED)
}

/** Cor de "#RRGGBB" ou "#AARRGGBB"; [fallback] quando nula ou inválida. */
fun hexColor(hex: String?, fallback: Color): Color {
    val h = hex?.trim()?.removePrefix("#") ?: return fallback
    val v = h.toLongOrNull(16) ?: return fallback
    return when (h.length) {
        6 -> Color(0xFF000000 or v)
        8 -> Color(v)
        else -> fallback
    }
}
