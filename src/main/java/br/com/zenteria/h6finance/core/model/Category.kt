package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/** Categoria de lançamento (tipo "entrada" ou "saida"); cor em "#RRGGBB", ícone por chave. */
@Serializable
data class Category(
    @Serializable(with = FlexStringSerializer::class) val id: String = "",
    @Serializable(with = FlexStringSerializer::class) val tipo: String = "saida",
    @Serializable(with = FlexStringSerializer::class) val nome: String = "",
    @Serializable(with = FlexStringSerializer::class) val cor: String = "",
    @Serializable(with = FlexStringSerializer::class) val icone: String = "",
)
