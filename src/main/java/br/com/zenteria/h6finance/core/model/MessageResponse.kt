package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * Resposta genérica com uma mensagem e campos opcionais (id, codigo, contadores e flag de envio).
 */
@Serializable
data class MessageResponse(
    @Serializable(with = FlexStringSerializer::class) val message: String = "",
    @Serializable(with = FlexStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexStringSerializer::class) val codigo: String? = null,
    @Serializable(with = FlexIntSerializer::class) val created: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val removed: Int = 0,
    @Serializable(with = FlexBoolSerializer::class) val sent: Boolean = false
)
