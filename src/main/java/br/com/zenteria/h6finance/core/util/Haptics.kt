/*
 * Maps UI intents to system haptic constants fired through one View's performHapticFeedback.
 * confirm and reject use CONFIRM and REJECT only on Android R (API 30) and later, where those
 * constants exist. On older versions they fall back to VIRTUAL_KEY and LONG_PRESS. Compose code
 * gets an instance from rememberHaptics, bound to the composition's current View.
 */
package br.com.zenteria.h6finance.core.util

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 * Vibração tátil por intenção, usando os padrões hápticos do sistema.
 */
class Haptics(private val view: View) {
    fun tick() {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
    fun select() {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }
    fun confirm() {
        val c = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY
        view.performHapticFeedback(c)
    }
    fun reject() {
        val c = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            HapticFeedbackConstants.REJECT else HapticFeedbackConstants.LONG_PRESS
        view.performHapticFeedback(c)
    }
    fun heavy() {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
}

@Composable
fun rememberHaptics(): Haptics {
    val view = LocalView.current
    // Keyed on the view, so a new Haptics is created only when LocalView changes.
    return remember(view) { Haptics(view) }
}
