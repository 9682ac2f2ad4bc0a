/*
 * Pairs a list of Client items with one ClientsResumo summary.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

/**
 * If a key is absent, decoding yields an empty list or a default-built summary.
 */
@Serializable
data class ClientsResponse(
    val items: List<Client> = emptyList(),
    val resumo: ClientsResumo = ClientsResumo(),
)
