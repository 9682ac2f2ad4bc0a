/*
 * Builds shared diagonal linear-gradient brushes from Brand colors. Each runs from Offset.Zero to
 * Offset.Infinite, so it spans the drawn area from top-left to bottom-right. forTipo picks the
 * incoming or outgoing brush from a type string, and avatar maps a text seed to one of six fixed
 * color pairs.
 */
package br.com.zenteria.h6finance.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object H6Gradients {
    /**
     * Purple is placed at 0.48, just before the midpoint between blue and orange.
     */
    val aurora = Brush.linearGradient(
        colorStops = *arrayOf(0f to Brand.blue, .48f to Brand.purple, 1f to Brand.orange),
        start = Offset.Zero,
        end = Offset.Infinite,
    )
    /** Roxo → laranja. */
    val purpleOrange = Brush.linearGradient(
        colors = listOf(Brand.purple, Brand.orange), start = Offset.Zero, end = Offset.Infinite,
    )
    val receber = Brush.linearGradient(
        colors = listOf(Brand.blue, Brand.indigo), start = Offset.Zero, end = Offset.Infinite,
    )
    val pagar = Brush.linearGradient(
        colors = listOf(Brand.orange, Brand.rose), start = Offset.Zero, end = Offset.Infinite,
    )
    val success = Brush.linearGradient(
        colors = listOf(Color(0xFF10B981), Color(0xFF059669)), start = Offset.Zero, end = Offset.Infinite,
    )
    val auroraColors = listOf(Brand.blue, Brand.purple, Brand.orange)

    /**
     * Only the exact string "entrada" yields receber; any other value, including empty or
     * differently cased text, gets pagar.
     */
    fun forTipo(tipo: String): Brush = if (tipo == "entrada") receber else pagar

    /** Gradiente determinístico para avatar (por nome/seed). */
    fun avatar(seed: String): Brush {
        val palettes = listOf(
            listOf(Brand.blue, Brand.purple),
            listOf(Brand.purple, Brand.orange),
            listOf(Brand.indigo, Color(0xFF22D3EE)),
            listOf(Brand.orange, Brand.rose),
            listOf(Color(0xFF10B981), Brand.blue),
            listOf(Brand.deepPurple, Brand.rose),
        )
        // Masking with 0x7fffffff clears the sign bit, so a negative hashCode still gives an index
        // from 0 to 5. For example, a hash of -1 masks to 2147483647, and 2147483647 % 6 = 1,
        // which is the purple-orange pair.
        val p = palettes[(seed.hashCode() and 0x7fffffff) % palettes.size]
        return Brush.linearGradient(p, Offset.Zero, Offset.Infinite)
    }
}
