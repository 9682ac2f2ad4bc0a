/*
 * Three outcomes of GoogleAuth.signIn: an ID token, a display message, or cancellation.
 */
package br.com.zenteria.h6finance.auth

sealed interface GoogleSignInResult {
    data class Success(val idToken: String) : GoogleSignInResult
    data class Failure(val message: String) : GoogleSignInResult
    data object Cancelled : GoogleSignInResult
}
