package br.com.zenteria.h6finance.ui.navigation

/** Pedido de filtro para a aba de lancamentos. */
data class TxFilterRequest(val tipo: String? = null, val filtro: String? = null)
