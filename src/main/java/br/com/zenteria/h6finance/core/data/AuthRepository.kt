/*
 * Builds the JSON bodies for login, registration, Google sign-in, password recovery and logout,
 * and posts them through ApiClient. Login, register, Google and reset start from a common body
 * with the platform and device name and merge their own fields on top. The forgot request sends
 * only the email, and logout sends no body.
 */
package br.com.zenteria.h6finance.core.data

import br.com.zenteria.h6finance.core.model.AuthResponse
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.net.ApiClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Autenticação e recuperação de senha. */
class AuthRepository(private val api: ApiClient) {

    private fun base() = buildJsonObject {
        put("platform", "android")
        put("device_name", deviceName())
    }

    /**
     * Map plus keeps the right-hand value on duplicate keys, so the call-specific fields override
     * the base ones.
     */
    private fun JsonObject.merge(other: JsonObject) = JsonObject(this.toMap() + other.toMap())

    suspend fun login(login: String, password: String) = api.post(
        "/auth/login",
        base().merge(buildJsonObject {
            // Login and email are trimmed but passwords never are, so spaces inside a password are
            // kept.
            put("login", login.trim())
            put("password", password)
        }),
        AuthResponse.serializer(),
    )

    suspend fun register(name: String, email: String, password: String) = api.post(
        "/auth/register",
        base().merge(buildJsonObject {
            put("name", name.trim())
            put("email", email.trim())
            put("password", password)
        }),
        AuthResponse.serializer(),
    )

    suspend fun google(idToken: String) = api.post(
        "/auth/google",
        base().merge(buildJsonObject { put("id_token", idToken) }),
        AuthResponse.serializer(),
    )

    suspend fun forgot(email: String) = api.post(
        "/auth/forgot",
        buildJsonObject { put("email", email.trim()) },
        MessageResponse.serializer(),
    )

    suspend fun reset(email: String, code: String, password: String) = api.post(
        "/auth/reset",
        base().merge(buildJsonObject {
            put("email", email.trim())
            put("code", code.trim())
            put("password", password)
        }),
        AuthResponse.serializer(),
    )

    /**
     * Only the response is decoded.
     */
    suspend fun logout() = api.post("/auth/logout", null, MessageResponse.serializer())
}
