/*
 * Holds data-layer helpers: converting string ids to JSON elements, building a readable device
 * label from Build fields, and an ApiClient extension that turns a raw response into a typed list,
 * whether the server sends a bare array or wraps it in an object.
 */
package br.com.zenteria.h6finance.core.data

import android.os.Build
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.net.ApiError
import br.com.zenteria.h6finance.core.net.ApiResult
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// ── Serialização ───────────────────────────────────────────────────────────

/** id (String) → JsonElement (número se numérico, senão string; null se vazio). */
fun idElement(id: String?): JsonElement = when {
    // Blank input such as "  " also becomes JsonNull, not an empty string.
    id.isNullOrBlank() -> JsonNull
    // "12" becomes the number 12 and "007" becomes 7, so leading zeros are lost; anything outside
    // the Long range or non-numeric stays a string.
    id.toLongOrNull() != null -> JsonPrimitive(id.toLong())
    else -> JsonPrimitive(id)
}

/**
 * For maker "acme" and model "X1" this gives "Acme X1"; for model "Acme X1" the model is returned
 * unchanged, so the brand is not repeated.
 */
internal fun deviceName(): String {
    val model = Build.MODEL ?: ""
    val maker = Build.MANUFACTURER ?: ""
    val brand = maker.replaceFirstChar { it.uppercase() }
    return if (model.startsWith(brand, ignoreCase = true)) model else "$brand $model"
}

// ── Repositórios ───────────────────────────────────────────────────────────

/** Rede + desserialização → ApiResult<List<T>> (normaliza lista/envelope). */
suspend fun <T> ApiClient.getList(
    path: String, ser: KSerializer<T>, cache: Boolean = true,
): ApiResult<List<T>> = when (val r = getRaw(path, cache)) {
    is ApiResult.Err -> r
    is ApiResult.Ok -> r.data.let { el ->
        val arr = when (el) {
            is JsonArray -> el
            is JsonObject -> el["items"]
                ?: el.values.firstOrNull { it is JsonArray } as? JsonArray
                ?: JsonArray(emptyList())
            else -> JsonArray(emptyList())
        }
        // An object contributes its "items" entry, or else its first array value; any other shape
        // yields an empty list.
        try {
            ApiResult.Ok(json.decodeFromJsonElement(ListSerializer(ser), arr), r.fromCache)
        } catch (e: Exception) {
            // The request itself succeeded, so the error carries status 200 with code PARSE, and
            // the exception details are dropped.
            ApiResult.Err(ApiError(200, "PARSE", "Resposta inesperada do servidor."))
        }
    }
}
