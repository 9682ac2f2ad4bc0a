/*
 * Wraps an OkHttp client for a JSON API whose replies arrive in an envelope with ok, data and
 * error fields, and turns each call into an ApiResult. Every request passes through one
 * interceptor that adds fixed headers and the bearer token. All the public verb methods funnel
 * into request, which runs on the IO dispatcher and decodes data into the caller's type. It can
 * also read and write an offline cache keyed by path, and maps failures to ApiError with
 * per-status default codes and messages. Statuses 401, 426 and 503 also emit an ApiEvent on a
 * shared flow that observers collect separately.
 */
package br.com.zenteria.h6finance.core.net

import android.os.Build
import br.com.zenteria.h6finance.core.store.OfflineCache
import br.com.zenteria.h6finance.core.store.TokenStore
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Cliente HTTP. Injeta o Bearer do TokenStore, decodifica o envelope { ok,data,error },
 * emite eventos para 401 (→ sessão expirada), 426 (→ update forçado) e 503 (→ manut.) e
 * suporta o cache offline best-effort (useCache).
 */
class ApiClient(
    private val tokenStore: TokenStore,
    private val cache: OfflineCache,
    private val appVersion: String,
    val json: Json = H6Json,
) {
    /** Endereço da API; a propriedade de sistema `h6finance.api.url` o aponta para outro servidor. */
    private val baseUrl: String = System.getProperty("h6finance.api.url", "https://api.example/api/v1").trimEnd('/')
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Events are sent with tryEmit, so nothing suspends. With no replay, an event emitted while
     * nobody collects is lost, and tryEmit drops it when the 8-slot buffer is full.
     */
    private val _events = MutableSharedFlow<ApiEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<ApiEvent> = _events.asSharedFlow()

    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val req = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("X-Platform", "android")
                .header("X-App-Version", appVersion)
                .header("X-Device", deviceName())
            // The token is read on every request, so a login or logout takes effect without
            // rebuilding the client.
            val token = tokenStore.token
            if (token != null) req.header("Authorization", "Bearer $token")
            chain.proceed(req.build())
        }
        .build()

    // ——— API pública ———
    suspend fun <T> get(path: String, deserializer: DeserializationStrategy<T>, cache: Boolean = false): ApiResult<T> =
        request("GET", path, null, deserializer, cache)

    /**
     * A null body becomes {} because OkHttp rejects a null body for POST, PUT and PATCH. DELETE
     * may send none.
     */
    suspend fun <T> post(path: String, body: JsonElement?, deserializer: DeserializationStrategy<T>): ApiResult<T> =
        request("POST", path, body ?: JsonObject(emptyMap()), deserializer, false)

    suspend fun <T> put(path: String, body: JsonElement?, deserializer: DeserializationStrategy<T>): ApiResult<T> =
        request("PUT", path, body ?: JsonObject(emptyMap()), deserializer, false)

    suspend fun <T> patch(path: String, body: JsonElement?, deserializer: DeserializationStrategy<T>): ApiResult<T> =
        request("PATCH", path, body ?: JsonObject(emptyMap()), deserializer, false)

    suspend fun <T> delete(path: String, deserializer: DeserializationStrategy<T>, body: JsonElement? = null): ApiResult<T> =
        request("DELETE", path, body, deserializer, false)

    /** GET que devolve o JsonElement cru. */
    suspend fun getRaw(path: String, cache: Boolean = false): ApiResult<JsonElement> =
        request("GET", path, null, JsonElement.serializer(), cache)

    // ——— Núcleo ———
    private suspend fun <T> request(
        method: String,
        path: String,
        body: JsonElement?,
        deserializer: DeserializationStrategy<T>,
        useCache: Boolean,
    ): ApiResult<T> = withContext(Dispatchers.IO) {
        // Both "users" and "/users" become baseUrl + "/users". The trimmed base prevents a double
        // slash.
        val url = baseUrl + (if (path.startsWith("/")) path else "/$path")
        val reqBody = body?.let { json.encodeToString(JsonElement.serializer(), it).toRequestBody(jsonMedia) }
        val request = Request.Builder().url(url).method(method, reqBody).build()
        val call = http.newCall(request)

        val response: Response = try {
            call.await()
        } catch (e: IOException) {
            // Sem rede
            if (useCache) {
                // The cache key is path exactly as passed, query string included. A cached copy
                // that no longer decodes is ignored, and the call returns the OFFLINE error with
                // status 0.
                cache.read(path)?.let { raw ->
                    runCatching { json.decodeFromString(deserializer, raw) }
                        .getOrNull()?.let { return@withContext ApiResult.Ok(it, fromCache = true) }
                }
            }
            return@withContext ApiResult.Err(ApiError(0, "OFFLINE", "Sem conexão com a internet."))
        }

        response.use { resp ->
            val status = resp.code
            // A body that fails to read becomes "", so envelope is null and the code takes the
            // error path below.
            val text = try { resp.body?.string().orEmpty() } catch (_: IOException) { "" }
            val envelope: JsonObject? = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull()
            // Success needs ok == true and a 2xx status. A 200 without ok:true is an error coded
            // SERVER through defaultCode.
            val isOk = (envelope?.get("ok") as? JsonPrimitive)?.booleanOrNull == true

            if (isOk && status in 200..299) {
                val data = envelope?.get("data")
                // Missing or null data is replaced by {}, so deserializers for empty objects
                // succeed, while one expecting a list gets PARSE.
                val dataEl = if (data == null || data is JsonNull) JsonObject(emptyMap()) else data
                return@withContext try {
                    val parsed = json.decodeFromJsonElement(deserializer, dataEl)
                    // Only the data part is cached, and only after it decodes, so the offline
                    // branches read the same shape.
                    if (useCache) cache.write(path, json.encodeToString(JsonElement.serializer(), dataEl))
                    ApiResult.Ok(parsed)
                } catch (e: Exception) {
                    ApiResult.Err(ApiError(status, "PARSE", "Resposta inesperada do servidor."))
                }
            }

            // erro
            val errObj = envelope?.get("error") as? JsonObject
            // Server-supplied code and message win. A 404 without an error object yields NOT_FOUND
            // and "Não encontrado.".
            val code = (errObj?.get("code") as? JsonPrimitive)?.contentOrNull ?: defaultCode(status)
            val message = (errObj?.get("message") as? JsonPrimitive)?.contentOrNull ?: defaultMessage(status)
            val error = ApiError(status, code, message, errObj)

            when (status) {
                // The prefix test uses path as passed, so "/auth/login" emits nothing but
                // "auth/login" does emit Unauthorized.
                401 -> if (!path.startsWith("/auth/")) _events.tryEmit(ApiEvent.Unauthorized)
                426 -> _events.tryEmit(ApiEvent.UpgradeRequired(message))
                503 -> _events.tryEmit(ApiEvent.Maintenance(message))
            }

            // 5xx (exceto manutenção) → fallback para cache, se houver
            if (useCache && status >= 500 && status != 503) {
                cache.read(path)?.let { raw ->
                    runCatching { json.decodeFromString(deserializer, raw) }
                        .getOrNull()?.let { return@withContext ApiResult.Ok(it, fromCache = true) }
                }
            }
            ApiResult.Err(error)
        }
    }

    /**
     * Unlisted statuses, such as 418 or 500, fall to SERVER.
     */
    private fun defaultCode(status: Int) = when (status) {
        401 -> "UNAUTHORIZED"; 402 -> "PRO_REQUIRED"; 403 -> "FORBIDDEN"; 404 -> "NOT_FOUND"
        409 -> "CONFLICT"; 422 -> "READONLY"; 426 -> "UPGRADE_APP"; 429 -> "RATE_LIMIT"
        503 -> "MAINTENANCE"; 400 -> "VALIDATION"; else -> "SERVER"
    }

    /**
     * Statuses 400, 409 and 422 have codes above but share the generic message here.
     */
    private fun defaultMessage(status: Int) = when (status) {
        401 -> "Sua sessão expirou. Entre novamente."
        402 -> "Recurso disponível no H6FINANCE Pro."
        426 -> "Atualize o app para continuar."
        503 -> "Estamos em manutenção. Volte em instantes."
        429 -> "Muitas tentativas. Aguarde um pouco."
        403 -> "Acesso não permitido."
        404 -> "Não encontrado."
        else -> "Algo deu errado. Tente novamente."
    }

    /**
     * Manufacturer "samsung" with model "SM-G991B" gives "Samsung SM-G991B". A model already
     * starting with the maker, ignoring case, is used alone.
     */
    private fun deviceName(): String {
        val model = Build.MODEL.orEmpty()
        val maker = Build.MANUFACTURER.orEmpty().replaceFirstChar { it.uppercase() }
        val name = if (model.startsWith(maker, true)) model else "$maker $model"
        // Keeps only printable ASCII, because OkHttp rejects header values with other characters.
        // An all-filtered or blank name becomes "Android".
        return name.filter { it.code in 32..126 }.ifBlank { "Android" }
    }

    companion object {
        /** Monta uma query-string vazia (sem "?") ou "?a=1&b=2" excluindo nulos e vazios. */
        fun q(vararg params: Pair<String, Any?>): String {
            val sb = StringBuilder()
            // For example, q("a" to 1, "b" to null, "c" to "", "d" to "x y") returns "?a=1&d=x+y".
            params.forEach { (k, v) ->
                if (v == null) return@forEach
                val s = v.toString()
                if (s.isEmpty()) return@forEach
                sb.append(if (sb.isEmpty()) "?" else "&")
                // Only values are form-encoded, with a space becoming "+". Keys are appended as
                // given.
                sb.append(k).append("=").append(URLEncoder.encode(s, "UTF-8"))
            }
            return sb.toString()
        }
    }
}
