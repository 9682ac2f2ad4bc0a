/*
 * Wraps the account-related endpoints of ApiClient. Each method builds a JSON body where needed
 * and names the serializer used to decode the response, returning whatever the client returns. It
 * keeps no state of its own, so calls can run in any order. Only the bootstrap and notification
 * reads ask the client to cache.
 */
package br.com.zenteria.h6finance.core.data

import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.GuideResponse
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.model.NotificationsResponse
import br.com.zenteria.h6finance.core.model.RemindersResponse
import br.com.zenteria.h6finance.core.model.SessionsResponse
import br.com.zenteria.h6finance.core.model.UserEnvelope
import br.com.zenteria.h6finance.core.net.ApiClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Conta, sessões, guia, push, notificações e lembretes. */
class AccountRepository(private val api: ApiClient) {

    suspend fun bootstrap() = api.get("/bootstrap", Bootstrap.serializer(), cache = true)

    /** Atualiza o perfil com os campos informados. */
    suspend fun updateMe(fields: JsonObject) = api.patch("/me", fields, UserEnvelope.serializer())

    /**
     * The current password is sent only when it is non-null and non-empty, so an empty string
     * leaves the field out instead of sending "".
     */
    suspend fun changePassword(current: String?, newPassword: String) = api.post(
        "/me/password",
        buildJsonObject {
            if (!current.isNullOrEmpty()) put("current", current)
            put("new", newPassword)
        },
        MessageResponse.serializer(),
    )

    /**
     * The delete carries a fixed confirmation body in addition to the path.
     */
    suspend fun deleteAccount() = api.delete(
        "/me", MessageResponse.serializer(),
        body = buildJsonObject { put("confirm", "EXCLUIR") },
    )

    suspend fun sessions() = api.get("/me/sessions", SessionsResponse.serializer())

    suspend fun revokeSession(id: String) = api.delete("/me/sessions/$id", MessageResponse.serializer())

    /**
     * Sorting the set makes the array order independent of the set's iteration order, e.g.
     * {"b","a"} is sent as ["a","b"].
     */
    suspend fun putGuide(done: Set<String>) = api.put(
        "/me/guide",
        buildJsonObject { putJsonArray("done") { done.sorted().forEach { add(JsonPrimitive(it)) } } },
        GuideResponse.serializer(),
    )

    /**
     * Platform and env are fixed values; only the token varies.
     */
    suspend fun pushToken(token: String) = api.post(
        "/me/push-token",
        buildJsonObject {
            put("platform", "android")
            put("token", token)
            put("env", "production")
        },
        MessageResponse.serializer(),
    )

    suspend fun notifications() = api.get("/notifications", NotificationsResponse.serializer(), cache = true)

    /** ids == null → marca todas como lidas. */
    suspend fun markRead(ids: List<String>? = null) = api.post(
        "/notifications/read",
        buildJsonObject {
            // Only null selects "all"; an empty list still sends an empty ids array.
            if (ids == null) put("all", true)
            else putJsonArray("ids") { ids.forEach { add(idElement(it)) } }
        },
        MessageResponse.serializer(),
    )

    /**
     * Days is passed as a query parameter built by ApiClient.q, and is 30 when omitted.
     */
    suspend fun reminders(days: Int = 30) =
        api.get("/reminders${ApiClient.q("days" to days)}", RemindersResponse.serializer())
}
