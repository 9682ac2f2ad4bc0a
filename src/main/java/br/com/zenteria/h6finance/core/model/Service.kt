/*
 * Holds one service record as an immutable value that kotlinx.serialization can encode and decode,
 * with every property routed through the Flex serializer matching its Kotlin type instead of the
 * built-in one.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * A property with a default may be missing from the input and then takes that default: for
 * example, a record without ciclo gets "mensal", pendentes and atrasadas get 0, and nullable
 * fields get null.
 */
@Serializable
data class Service(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val servicos: String = "",
    @Serializable(with = FlexStringSerializer::class) val ciclo: String = "mensal",
    @Serializable(with = FlexDoubleSerializer::class) val valorBase: Double = 0.0,
    @Serializable(with = FlexBoolSerializer::class) val suspenso: Boolean = false,
    @Serializable(with = FlexStringSerializer::class) val dataCadastro: String? = null,
    @Serializable(with = FlexBoolSerializer::class) val vencimentoFixo: Boolean? = null,
    @Serializable(with = FlexIntSerializer::class) val vencimentoDia: Int? = null,
    @Serializable(with = FlexStringSerializer::class) val vencimentoRegra: String? = null,
    @Serializable(with = FlexStringSerializer::class) val proximoVencimento: String? = null,
    @Serializable(with = FlexIntSerializer::class) val pendentes: Int = 0,
    @Serializable(with = FlexIntSerializer::class) val atrasadas: Int = 0,
    @Serializable(with = FlexDoubleSerializer::class) val valorAtrasado: Double = 0.0
)
