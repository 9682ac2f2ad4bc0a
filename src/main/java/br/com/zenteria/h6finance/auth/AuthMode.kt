/*
 * Four authentication modes held in AuthUiState.mode, which defaults to LOGIN.
 */
package br.com.zenteria.h6finance.auth

enum class AuthMode { LOGIN, REGISTER, FORGOT_EMAIL, FORGOT_CODE }
