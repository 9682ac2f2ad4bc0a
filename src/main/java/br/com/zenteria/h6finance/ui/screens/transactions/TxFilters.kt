package br.com.zenteria.h6finance.ui.screens.transactions

/**
 * Filtros da lista de lançamentos: tipo ("saida" | "entrada"), situação ("todas", "previstas",
 * "realizadas", "atrasadas", "hoje"), categoria (nula = todas) e a busca em todos os meses.
 */
data class TxFilters(
    val tipo: String = "saida",
    val filtro: String = "todas",
    val categoriaId: String? = null,
    val query: String = "",
)
