@file:JvmName("HapticsKt")

package br.com.zenteria.h6finance.core.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

@Composable
fun rememberHaptics(): Haptics {
    val view = LocalView.current
    // Keyed on the view, so a different host view gets a new Haptics.
    return remember(view) { Haptics(view) }
}
