package br.com.zenteria.h6finance.core.net

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Resultado de uma chamada: dado decodificado (talvez do cache offline) ou erro da API. */
sealed class ApiResult<out T> {
    data class Ok<T>(val data: T, val fromCache: Boolean = false) : ApiResult<T>()
    data class Err(val error: ApiError) : ApiResult<Nothing>()
}

/**
 * Erro da API: status HTTP (0 = sem rede), código do envelope e mensagem para o usuário.
 * [details] é o objeto `error` inteiro, com as chaves extras que o servidor mandar.
 */
class ApiError(
    val status: Int,
    val code: String,
    val message: String,
    val details: JsonObject? = null,
) {
    val isUnauthorized: Boolean get() = status == 401

    /** Recurso do Pro ou limite do plano grátis (HTTP 402). */
    fun isProRequired(): Boolean = status == 402 || code == "PRO_REQUIRED" || isLimitReached()

    fun isLimitReached(): Boolean = code == "LIMIT_REACHED"

    /** Tipo do limite atingido (ex.: "saida"), quando o servidor informa. */
    val limitTipo: String?
        get() = (details?.get("limit_tipo") as? JsonPrimitive)?.contentOrNull
}

/** Eventos globais emitidos pelo [ApiClient]. */
sealed class ApiEvent {
    data object Unauthorized : ApiEvent()
    data class UpgradeRequired(val message: String) : ApiEvent()
    data class Maintenance(val message: String) : ApiEvent()
}
