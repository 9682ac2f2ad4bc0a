/*
 * Immutable authentication UI state whose defaults describe a fresh login; update it through copy.
 */
package br.com.zenteria.h6finance.auth

data class AuthUiState(
    val mode: AuthMode = AuthMode.LOGIN,
    val busy: Boolean = false,
    val busyProvider: String? = null,
    val error: String? = null,
    val info: String? = null,
    val resetEmail: String = "",
)
