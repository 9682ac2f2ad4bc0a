package br.com.zenteria.h6finance.notifications

import android.content.Context
import br.com.zenteria.h6finance.core.data.AccountRepository
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Push via Firebase Messaging. Inicializa o SDK com as opções abaixo e envia o
 * token FCM ao backend pelo [AccountRepository.pushToken]. Qualquer falha
 * (sem Play Services, sem rede) deixa o push inerte, sem derrubar o app.
 */
object PushManager {
    private const val FIREBASE_PROJECT_ID = "YOUR_FIREBASE_PROJECT_ID"
    private const val FIREBASE_GOOGLE_APP_ID = "YOUR_FIREBASE_APP_ID"
    private const val FIREBASE_SENDER_ID = "YOUR_FIREBASE_SENDER_ID"
    private const val FIREBASE_API_KEY = "YOUR_FIREBASE_API_KEY"

    /** True só com as opções do Firebase preenchidas. */
    val enabled: Boolean
        get() = FIREBASE_PROJECT_ID.isNotBlank() &&
            FIREBASE_GOOGLE_APP_ID.isNotBlank() &&
            FIREBASE_API_KEY.isNotBlank()

    /** Inicializa o SDK se [enabled]. Retorna false (sem crash) se desligado ou se a inicialização falhar. */
    fun init(context: Context): Boolean {
        if (!enabled) return false
        // Any exception from building the options or initializing makes init return false instead
        // of crashing.
        return runCatching {
            // initializeApp throws if the default app already exists, so this check keeps repeated
            // calls from registerToken harmless.
            if (FirebaseApp.getApps(context).isEmpty()) {
                val options =
                    FirebaseOptions.Builder()
                        .setProjectId(FIREBASE_PROJECT_ID)
                        .setApplicationId(FIREBASE_GOOGLE_APP_ID)
                        .setApiKey(FIREBASE_API_KEY)
                        .setGcmSenderId(FIREBASE_SENDER_ID)
                        .build()
                // The application context keeps the SDK from holding on to an Activity.
                FirebaseApp.initializeApp(context.applicationContext, options)
            }
        }.isSuccess
    }

    /**
     * Obtém o token FCM e o registra no backend. Se o SDK não inicializa ou
     * não há token, desiste em silêncio: o push fica inerte, nunca derruba o app.
     */
    suspend fun registerToken(context: Context, accountRepo: AccountRepository) {
        // 1) Inicializa o SDK (no-op se já existe).
        if (!init(context)) return
        // 2) Obtém o token. Falha (sem Play Services/rede) → desiste em silêncio.
        val token = fetchToken() ?: return
        // 3) Envia ao backend. A falha NÃO propaga.
        runCatching { accountRepo.pushToken(token) }
    }

    /**
     * Pega o token FCM dentro de [suspendCancellableCoroutine], escutando o
     * `Task` do Firebase. Retorna null em qualquer falha (getInstance lançar,
     * task falhar ou token em branco).
     */
    private suspend fun fetchToken(): String? = suspendCancellableCoroutine { cont ->
        // getInstance/token podem lançar (p.ex. “Default FirebaseApp is not
        // initialized”); tratamos a falha como “sem token” via resume(null).
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    val token = if (task.isSuccessful) task.result else null
                    // The listener can fire after the caller was cancelled; the continuation is
                    // resumed only while it is still active.
                    if (cont.isActive) {
                        // A blank token counts as no token, so the backend never receives an empty
                        // one.
                        cont.resume(token?.takeIf { it.isNotBlank() })
                    }
                }
        } catch (e: Exception) {
            // This path runs when getInstance or token throws before the listener is attached;
            // resuming with null keeps the coroutine from hanging.
            if (cont.isActive) cont.resume(null)
        }
    }

    /**
     * Extrai o link de um payload FCM data-only: prioridade para `deep_link`,
     * fallback para `rota` (caminho interno do app, prefixado com
     * `h6finance://`). Sem nenhum dos dois, retorna null.
     */
    fun linkFrom(data: Map<String, String?>): String? =
        data["deep_link"]?.takeIf { it.isNotBlank() }
            ?: data["rota"]?.takeIf { it.isNotBlank() }?.let { "h6finance://${it.trimStart('/')}" }
}
