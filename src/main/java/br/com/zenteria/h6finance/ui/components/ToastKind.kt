/*
 * Four toast kinds; ToastController's shortcuts cover SUCCESS, ERROR and INFO, while WARNING is
 * reachable only through show.
 */
package br.com.zenteria.h6finance.ui.components

enum class ToastKind { SUCCESS, ERROR, INFO, WARNING }
