package br.com.zenteria.h6finance.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Controla o toast exibido no momento.
 *
 * Use em qualquer ViewModel / tela:
 *
 * ```
 * toast.success("Despesa registrada")
 * toast.error("Sem conexão")
 * toast.show("Desfeito", ToastKind.INFO, actionLabel = "Desfazer", onAction = { viewModel.undo() })
 * ```
 */
class ToastController {
    /**
     * Observable Compose state holding at most one toast; each show replaces it.
     */
    var current: ToastData? by mutableStateOf(null)
        private set

    fun show(
        message: String,
        kind: ToastKind = ToastKind.SUCCESS,
        actionLabel: String? = null,
        onAction: (() -> Unit)? = null,
    ) {
        // A fresh nanoTime id makes every call a distinct ToastData, so repeating the same message
        // still changes the state.
        current = ToastData(System.nanoTime(), message, kind, actionLabel, onAction)
    }

    fun success(message: String) = show(message, ToastKind.SUCCESS)
    fun error(message: String) = show(message, ToastKind.ERROR)
    fun info(message: String) = show(message, ToastKind.INFO)

    fun dismiss() {
        current = null
    }
}
