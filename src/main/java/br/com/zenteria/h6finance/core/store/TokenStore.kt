package br.com.zenteria.h6finance.core.store

import android.content.Context

/** Token de acesso da API, guardado nas preferências privadas do app. */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("h6_auth", Context.MODE_PRIVATE)

    val token: String? get() = prefs.getString(KEY, null)?.takeIf { it.isNotBlank() }
    val hasToken: Boolean get() = token != null

    fun save(token: String) = prefs.edit().putString(KEY, token).commit()
    fun clear() = prefs.edit().remove(KEY).commit()

    private companion object { const val KEY = "token" }
}
