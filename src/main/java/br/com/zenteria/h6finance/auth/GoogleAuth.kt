/*
 * Requests a Google ID token from Android Credential Manager and reports each outcome as a
 * GoogleSignInResult instead of throwing. signIn builds one Google ID option with the server
 * client ID, asks for a credential on the activity, and unwraps the token from a matching custom
 * credential.
 */
package br.com.zenteria.h6finance.auth

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Android-native Google sign-in returning the Google id_token. While no Google
 * client ID is configured, this fails fast with a message instead of asking
 * for a credential.
 */
object GoogleAuth {
    private const val GOOGLE_MOBILE_CLIENT_ID: String = ""

    /**
     * True only if the client ID has a non-whitespace character.
     */
    fun isConfigured(): Boolean = GOOGLE_MOBILE_CLIENT_ID.isNotBlank()

    suspend fun signIn(activity: Activity): GoogleSignInResult {
        if (!isConfigured()) return GoogleSignInResult.Failure("O login com Google estará disponível em breve.")
        val credentialManager = CredentialManager.create(activity)
        // Offers every Google account on the device, not only previously authorized ones, and the
        // user always picks one.
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(GOOGLE_MOBILE_CLIENT_ID)
            .setAutoSelectEnabled(false)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()

        return try {
            val response = credentialManager.getCredential(activity, request)
            val credential = response.credential
            // Google ID tokens arrive as a CustomCredential of this type; any other credential
            // kind becomes a Failure.
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val google = GoogleIdTokenCredential.createFrom(credential.data)
                GoogleSignInResult.Success(google.idToken)
            } else {
                GoogleSignInResult.Failure("Credencial não suportada.")
            }
        } catch (e: GetCredentialCancellationException) {
            GoogleSignInResult.Cancelled
        } catch (e: NoCredentialException) {
            // NoCredentialException is a GetCredentialException subtype, so its catch must stay
            // before the general one to keep this message.
            GoogleSignInResult.Failure("Nenhuma conta Google encontrada neste aparelho.")
        } catch (e: GetCredentialException) {
            GoogleSignInResult.Failure("Não foi possível entrar com o Google. Tente novamente.")
        } catch (e: Exception) {
            // Covers anything else, such as a failure while parsing the credential data in
            // createFrom.
            GoogleSignInResult.Failure("Não foi possível entrar com o Google.")
        }
    }
}
