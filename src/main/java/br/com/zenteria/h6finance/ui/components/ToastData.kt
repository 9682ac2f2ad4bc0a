/*
 * Holds one toast; ToastController sets id from System.nanoTime(), so equal messages still compare
 * unequal.
 */
package br.com.zenteria.h6finance.ui.components

data class ToastData(
    val id: Long,
    val message: String,
    val kind: ToastKind,
    val actionLabel: String? = null,
    val onAction: (() -> Unit)? = null,
)
