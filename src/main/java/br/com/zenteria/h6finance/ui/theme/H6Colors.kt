/*
 * Defines the theme palette as a data class of color tokens plus derived aliases, along with the
 * two fixed instances the theme chooses between. The dark palette takes its accents from Brand,
 * while the light one uses its own values.
 */
package br.com.zenteria.h6finance.ui.theme

import androidx.compose.ui.graphics.Color

/** Paleta do tema H6 (clara ou escura), lida por [H6Theme.colors]. */
data class H6Colors(
    val isDark: Boolean,
    val bg: Color,
    val surface: Color,
    val surface2: Color,
    val border: Color,
    val text: Color,
    val text2: Color,
    val text3: Color,
    val primary: Color,
    val receber: Color,
    val pagar: Color,
    val success: Color,
    val danger: Color,
    val warning: Color,
    val cyan: Color,
) {
    // Other names some screens use for the same tokens.
    val textSubtle: Color get() = text2
    /**
     * Aliases are getters, so they always follow the base token of the palette they are read from.
     */
    val muted: Color get() = text2
    val fg: Color get() = text
    val card: Color get() = surface
    val line: Color get() = border
    /**
     * A half-alpha border for fainter dividers.
     */
    val line2: Color get() = border.copy(alpha = 0.5f)
    val ok: Color get() = success
    val accent: Color get() = primary
    val chipSel: Color get() = primary
    /**
     * Soft fills use 16% alpha of their base color; for example, primary at 0.16f gives tinted
     * backgrounds, and the same rule holds for receberBg and pagarBg.
     */
    val accentSoft: Color get() = primary.copy(alpha = 0.16f)
    val receberBg: Color get() = receber.copy(alpha = 0.16f)
    val pagarBg: Color get() = pagar.copy(alpha = 0.16f)
}

/**
 * Selected when the theme resolves to light.
 */
val LightH6Colors = H6Colors(
    isDark = false,
    bg = Color(0xFFF4F3FA),
    surface = Color(0xFFFFFFFF),
    surface2 = Color(0xFFEDECF5),
    border = Color(0xFFDEDCEA),
    text = Color(0xFF14142B),
    text2 = Color(0xFF5B5B76),
    text3 = Color(0xFF8A8AA3),
    primary = Color(0xFF6D4AE0),
    receber = Color(0xFF2563EB),
    pagar = Color(0xFFEA580C),
    success = Color(0xFF059669),
    danger = Color(0xFFDC2626),
    warning = Color(0xFFD97706),
    cyan = Color(0xFF0891B2),
)

/**
 * Selected when the theme resolves to dark, and also the default of LocalH6Colors outside any
 * theme.
 */
val DarkH6Colors = H6Colors(
    isDark = true,
    bg = Color(0xFF0B1020),
    surface = Color(0xFF151A2E),
    surface2 = Color(0xFF1D2238),
    border = Color(0xFF2C3150),
    text = Color(0xFFF3F3FA),
    text2 = Color(0xFFA9ABC6),
    text3 = Color(0xFF74779A),
    primary = Brand.purple,
    receber = Brand.blue,
    pagar = Brand.orange,
    success = Color(0xFF10B981),
    danger = Color(0xFFF87171),
    warning = Color(0xFFFBBF24),
    cyan = Color(0xFF22D3EE),
)
