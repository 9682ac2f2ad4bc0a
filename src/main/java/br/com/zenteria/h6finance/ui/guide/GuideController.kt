/*
 * Runs one guide at a time. start keeps only the steps whose target has a registered rect of
 * positive size. next moves forward or, on the last step, calls finish. finish clears the guide
 * and reports its key.
 */
package br.com.zenteria.h6finance.ui.guide

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * Registro de alvos + sequência ativa. A sequência guarda o host (main/sheet)
 * e mostra só os passos de alvos realmente registrados (tamanho > 0).
 */
class GuideController(private val onFinished: (String) -> Unit) {
    /**
     * Read only inside start, so changing a rect later leaves the steps of a running guide as they
     * are.
     */
    val targets = mutableStateMapOf<String, Rect>()

    var active by mutableStateOf<ActiveGuide?>(null)
        private set

    fun start(key: String, host: String = HOST_MAIN) {
        val steps = GuideSteps.forKey(key).filter { step ->
            val rect = targets[step.target]
            rect != null && rect.width > 0f && rect.height > 0f
        }
        // If no target is visible, no guide starts and onFinished is not called.
        if (steps.isEmpty()) return
        active = ActiveGuide(key, host, steps, index = 0)
    }

    fun next() {
        val current = active ?: return
        // Example: with 3 steps at index 2, 2 + 1 = 3 reaches the size, so finish runs.
        if (current.index + 1 >= current.steps.size) finish() else active = current.copy(index = current.index + 1)
    }

    fun finish() {
        val current = active ?: return
        // Cleared before the callback, so a repeated finish returns early.
        active = null
        onFinished(current.key)
    }

    companion object {
        const val HOST_MAIN = "main"
        const val HOST_SHEET = "sheet"
    }
}
