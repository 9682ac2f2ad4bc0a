/*
 * Text styles for money amounts at five sizes. All enable the OpenType tnum feature, so digits
 * share one width and stacked values line up.
 */
package br.com.zenteria.h6finance.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Números monetários: tabular + peso forte, *sem itálico*. */
object MoneyText {
    val hero = TextStyle(fontSize = 38.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = "tnum", letterSpacing = (-1).sp, lineHeight = 44.sp)
    val big = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum", letterSpacing = (-0.4).sp, lineHeight = 30.sp)
    /**
     * row and small keep the default letter spacing, while the three larger styles tighten it.
     */
    val row = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFeatureSettings = "tnum", lineHeight = 20.sp)
    val small = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = "tnum", lineHeight = 16.sp)
    /**
     * keypad is the largest style, at 44sp with -1.2sp tracking, above hero's 38sp and -1sp.
     */
    val keypad = TextStyle(fontSize = 44.sp, fontWeight = FontWeight.ExtraBold, fontFeatureSettings = "tnum", letterSpacing = (-1.2).sp, lineHeight = 50.sp)
}
