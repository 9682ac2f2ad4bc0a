/*
 * Calls the backend's client, service and invoice endpoints through the shared ApiClient. Most
 * methods build a JSON body or query string, call one endpoint and return its ApiResult untouched.
 * detail is the exception: it fetches raw JSON, reshapes it and decodes it itself. list, detail
 * and finance pass a cache flag to the client, and the write methods do not. No state is kept
 * besides the client, so no call order is required.
 */
package br.com.zenteria.h6finance.core.data

import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.model.ClientsFinance
import br.com.zenteria.h6finance.core.model.ClientsResponse
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.model.PayResponse
import br.com.zenteria.h6finance.core.model.PreviewDatesResponse
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.net.ApiError
import br.com.zenteria.h6finance.core.net.ApiResult
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class ClientsRepository(private val api: ApiClient) {

    /**
     * Caching depends only on query being empty, so a list filtered by status alone still asks for
     * cached data.
     */
    suspend fun list(query: String = "", status: String = "todos"): ApiResult<ClientsResponse> =
        api.get(
            "/clients" + ApiClient.q("q" to query, "status" to status),
            ClientsResponse.serializer(),
            cache = query.isEmpty(), // só usa o cache na listagem sem busca
        )

    /** `/clients/<id>` devolve `cliente` aninhado junto dos demais campos — junta num modelo só. */
    suspend fun detail(codigo: String): ApiResult<ClientDetail> {
        val raw = api.getRaw("/clients/$codigo", cache = true)
        // Every result other than Ok is handed back through a cast. Because generics are erased at
        // runtime, the cast does not check the type argument.
        if (raw !is ApiResult.Ok) return raw as ApiResult<ClientDetail>

        // A payload that is not a JSON object becomes an empty object, so it reaches the decode
        // step instead of failing here.
        val body = raw.data as? JsonObject ?: JsonObject(emptyMap())
        // O backend devolve `cliente` aninhado; achata antes de decodificar.
        val cliente = body["cliente"] as? JsonObject
        // Map plus lets later keys win, so top-level fields override same-named fields inside
        // cliente. For example, cliente {nome:"A", id:1} with top-level id:2 and servicos:[…]
        // flattens to {nome:"A", id:2, servicos:[…]}.
        val flat = if (cliente != null) JsonObject(cliente + body.filterKeys { it != "cliente" }) else body
        return try {
            // The fromCache flag of the raw response is carried over to the decoded result.
            ApiResult.Ok(api.json.decodeFromJsonElement(ClientDetail.serializer(), flat), raw.fromCache)
        } catch (e: Exception) {
            // The HTTP call succeeded, so decode failures are reported with status 200 and code
            // "PARSE". The exception detail is discarded.
            ApiResult.Err(ApiError(200, "PARSE", "Resposta inesperada do servidor."))
        }
    }

    suspend fun create(body: JsonObject): ApiResult<MessageResponse> =
        api.post("/clients", body, MessageResponse.serializer())

    suspend fun update(codigo: String, body: JsonObject): ApiResult<MessageResponse> =
        api.put("/clients/$codigo", body, MessageResponse.serializer())

    suspend fun delete(codigo: String): ApiResult<MessageResponse> =
        api.delete("/clients/$codigo", MessageResponse.serializer())

    suspend fun addService(codigo: String, body: JsonObject): ApiResult<MessageResponse> =
        api.post("/clients/$codigo/services", body, MessageResponse.serializer())

    suspend fun updateService(id: String, body: JsonObject): ApiResult<MessageResponse> =
        api.put("/services/$id", body, MessageResponse.serializer())

    suspend fun deleteService(id: String): ApiResult<MessageResponse> =
        api.delete("/services/$id", MessageResponse.serializer())

    /**
     * The body holds just the boolean, so the same call both suspends and resumes a service.
     */
    suspend fun suspendService(id: String, suspenso: Boolean): ApiResult<MessageResponse> =
        api.post("/services/$id/suspend", buildJsonObject { put("suspenso", suspenso) }, MessageResponse.serializer())

    suspend fun pay(ids: List<String>, data: String, metodo: String, valorTotal: Double?): ApiResult<PayResponse> {
        val body = buildJsonObject {
            // Ids are converted one by one with idElement and keep the order of the list.
            putJsonArray("ids") { ids.forEach { add(idElement(it)) } }
            put("data_pagamento", data)
            put("metodo_pagamento", metodo)
            // valor_total is omitted when null rather than sent as JSON null.
            if (valorTotal != null) put("valor_total", valorTotal)
        }
        return api.post("/invoices/pay", body, PayResponse.serializer())
    }

    suspend fun undoPayment(id: String): ApiResult<MessageResponse> =
        api.post("/invoices/$id/undo", null, MessageResponse.serializer())

    suspend fun updateInvoice(id: String, vencimento: String, valor: Double, observacao: String?): ApiResult<MessageResponse> {
        val body = buildJsonObject {
            put("data_vencimento", vencimento)
            put("valor", valor)
            // A null observacao is sent as an empty string, so an update always overwrites the
            // field. createInvoice instead omits it when it is null or blank.
            put("observacao", observacao ?: "")
        }
        return api.put("/invoices/$id", body, MessageResponse.serializer())
    }

    suspend fun deleteInvoice(id: String): ApiResult<MessageResponse> =
        api.delete("/invoices/$id", MessageResponse.serializer())

    suspend fun createInvoice(idCliente: String, vencimento: String, valor: Double, observacao: String?): ApiResult<MessageResponse> {
        val body = buildJsonObject {
            // The client id goes through the same idElement conversion as the ids in pay.
            put("id_cliente", idElement(idCliente))
            put("data_vencimento", vencimento)
            put("valor", valor)
            if (!observacao.isNullOrBlank()) put("observacao", observacao)
        }
        return api.post("/invoices", body, MessageResponse.serializer())
    }

    /**
     * month is sent as a query parameter, and the result may come from cache.
     */
    suspend fun finance(month: String): ApiResult<ClientsFinance> =
        api.get("/clients/finance" + ApiClient.q("month" to month), ClientsFinance.serializer(), cache = true)

    /** Datas resultantes do ciclo. */
    suspend fun previewDates(
        primeiro: String, ciclo: String, fixo: Int?, dia: Int?, regra: String?,
    ): ApiResult<PreviewDatesResponse> {
        val body = buildJsonObject {
            put("data_primeiro_vencimento", primeiro)
            put("ciclo", ciclo)
            // vencimento_fixo is always present, as an explicit JSON null when fixo is null, while
            // dia and regra are left out when null. For example, fixo=null, dia=10 gives
            // {"vencimento_fixo":null,"vencimento_dia":10}.
            put("vencimento_fixo", fixo?.let { JsonPrimitive(it) } ?: JsonNull)
            if (dia != null) put("vencimento_dia", dia)
            if (regra != null) put("vencimento_regra", regra)
        }
        return api.post("/clients/preview-dates", body, PreviewDatesResponse.serializer())
    }
}
