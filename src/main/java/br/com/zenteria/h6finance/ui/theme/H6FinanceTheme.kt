/*
 * Resolves the theme mode to light or dark, picks the matching H6 palette, and maps part of it
 * onto a Material 3 color scheme. It then provides both the palette and a reduce-motion flag to
 * the content through composition locals.
 */
package br.com.zenteria.h6finance.ui.theme

import android.provider.Settings
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

import br.com.zenteria.h6finance.core.store.ThemeMode

/**
 * Content read outside H6FinanceTheme gets the dark palette; as a static local, a change of value
 * recomposes the whole subtree.
 */
val LocalH6Colors = staticCompositionLocalOf { DarkH6Colors }

/**
 * Defaults to false outside the theme.
 */
val LocalReduceMotion = staticCompositionLocalOf { false }

/** Tema do app: paleta H6 clara/escura conforme [theme] (SYSTEM segue o aparelho). */
@Composable
fun H6FinanceTheme(theme: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (theme) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    val c = if (dark) DarkH6Colors else LightH6Colors
    // "Remover animações" do sistema (escala de animação 0) liga o movimento reduzido.
    val reduceMotion = Settings.Global.getFloat(
        LocalContext.current.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
    ) == 0f
    // Only these roles are mapped; the remaining Material roles keep the library defaults for
    // light or dark.
    val scheme = if (dark) {
        darkColorScheme(
            primary = c.primary, background = c.bg, surface = c.surface, surfaceVariant = c.surface2,
            onBackground = c.text, onSurface = c.text, onSurfaceVariant = c.text2, outline = c.border, error = c.danger,
        )
    } else {
        lightColorScheme(
            primary = c.primary, background = c.bg, surface = c.surface, surfaceVariant = c.surface2,
            onBackground = c.text, onSurface = c.text, onSurfaceVariant = c.text2, outline = c.border, error = c.danger,
        )
    }
    // The palette and the flag are provided around MaterialTheme, so H6 tokens and Material
    // components read the same colors.
    CompositionLocalProvider(LocalH6Colors provides c, LocalReduceMotion provides reduceMotion) {
        MaterialTheme(colorScheme = scheme, shapes = H6Shapes, content = content)
    }
}
