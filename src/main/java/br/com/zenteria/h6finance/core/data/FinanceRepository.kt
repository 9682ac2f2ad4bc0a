/*
 * Maps each finance operation (transactions, dashboard, reports, calendar, categories, accounts,
 * budgets, goals) to an HTTP path on the shared ApiClient and to the serializer for its response,
 * returning the ApiResult untouched. Query strings are built with ApiClient.q, list endpoints go
 * through the getList extension, and request bodies are either passed in ready-made or built here
 * with buildJsonObject. Ids placed inside bodies go through idElement so numeric ids travel as
 * JSON numbers. The class holds no state beyond the client, so calls need no particular order.
 */
package br.com.zenteria.h6finance.core.data

import br.com.zenteria.h6finance.core.model.Account
import br.com.zenteria.h6finance.core.model.BudgetsResponse
import br.com.zenteria.h6finance.core.model.CalendarResponse
import br.com.zenteria.h6finance.core.model.Category
import br.com.zenteria.h6finance.core.model.Dashboard
import br.com.zenteria.h6finance.core.model.Goal
import br.com.zenteria.h6finance.core.model.ItemsResponse
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.model.MonthData
import br.com.zenteria.h6finance.core.model.Reports
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.net.ApiResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Every method is a thin suspend wrapper: callers get the ApiResult and handle errors themselves.
 */
class FinanceRepository(private val api: ApiClient) {

    // ── Transações ─────────────────────────────────────────────────────────
    suspend fun month(month: String) =
        api.get("/transactions${ApiClient.q("month" to month)}", MonthData.serializer(), true)

    suspend fun create(body: JsonObject) =
        api.post("/transactions", body, MessageResponse.serializer())

    suspend fun update(id: String, body: JsonObject) =
        api.put("/transactions/$id", body, MessageResponse.serializer())

    /**
     * Only the arguments that are non-null are sent, so the server gets just the fields being
     * overridden; for example contaId "42" is sent as the number 42, while a blank contaId becomes
     * JSON null.
     */
    suspend fun confirm(id: String, data: String?, valor: Double?, contaId: String? = null) =
        api.post("/transactions/$id/confirm", buildJsonObject {
            data?.let { put("data", it) }
            valor?.let { put("valor", it) }
            contaId?.let { put("conta_id", idElement(it)) }
        }, MessageResponse.serializer())

    /**
     * Sends a POST with a null body, because the path alone identifies what to undo.
     */
    suspend fun revert(id: String) =
        api.post("/transactions/$id/revert", null, MessageResponse.serializer())

    /**
     * The scope string is sent as a query parameter; its allowed values are set by the server, not
     * by this method.
     */
    suspend fun delete(id: String, scope: String) =
        api.delete("/transactions/$id${ApiClient.q("scope" to scope)}", MessageResponse.serializer())

    /**
     * The text and the optional date and type filters are all handed to ApiClient.q together, so
     * one call builds the whole query string.
     */
    suspend fun search(query: String, from: String? = null, to: String? = null, tipo: String? = null) =
        api.get("/transactions/search${ApiClient.q("q" to query, "from" to from, "to" to to, "tipo" to tipo)}",
            ItemsResponse.serializer(Transaction.serializer()))

    /** Lançamentos do período (datas YYYY-MM-DD) para o CSV; 402 sem a capacidade `export`. */
    suspend fun exportCsv(from: String, to: String) =
        api.get("/transactions/export${ApiClient.q("from" to from, "to" to to)}",
            ItemsResponse.serializer(Transaction.serializer()))

    // ── Painel / relatórios / calendário ───────────────────────────────────
    suspend fun dashboard(month: String) =
        api.get("/dashboard${ApiClient.q("month" to month)}", Dashboard.serializer(), true)

    suspend fun reports(from: String, to: String) =
        api.get("/reports${ApiClient.q("from" to from, "to" to to)}", Reports.serializer(), true)

    suspend fun calendar(month: String) =
        api.get("/calendar${ApiClient.q("month" to month)}", CalendarResponse.serializer(), true)

    // ── Categorias ─────────────────────────────────────────────────────────
    suspend fun categories() = api.getList("/categories", Category.serializer())

    /**
     * Shared by create and update so both send the same four fields; only the name is trimmed, so
     * "  Food " is stored as "Food" while colour and icon go out as given.
     */
    private fun catBody(tipo: String, nome: String, cor: String, icone: String) = buildJsonObject {
        put("tipo", tipo); put("nome", nome.trim()); put("cor", cor); put("icone", icone)
    }
    suspend fun createCategory(tipo: String, nome: String, cor: String, icone: String) =
        api.post("/categories", catBody(tipo, nome, cor, icone), MessageResponse.serializer())
    suspend fun updateCategory(id: String, tipo: String, nome: String, cor: String, icone: String) =
        api.put("/categories/$id", catBody(tipo, nome, cor, icone), MessageResponse.serializer())
    suspend fun deleteCategory(id: String) =
        api.delete("/categories/$id", MessageResponse.serializer())

    // ── Contas ─────────────────────────────────────────────────────────────
    suspend fun accounts() = api.getList("/accounts", Account.serializer())
    /**
     * A null id means a new account and sends POST to the collection; any other id sends PUT to
     * that account's path.
     */
    suspend fun saveAccount(id: String?, body: JsonObject) =
        if (id == null) api.post("/accounts", body, MessageResponse.serializer())
        else api.put("/accounts/$id", body, MessageResponse.serializer())
    suspend fun deleteAccount(id: String) =
        api.delete("/accounts/$id", MessageResponse.serializer())

    // ── Orçamentos ─────────────────────────────────────────────────────────
    suspend fun budgets(month: String) =
        api.get("/budgets${ApiClient.q("month" to month)}", BudgetsResponse.serializer(), true)
    /**
     * The path has no id: the budget is identified by the category id in the body, and the limit
     * is sent as a JSON number.
     */
    suspend fun putBudget(categoriaId: String, limite: Double) =
        api.put("/budgets", buildJsonObject {
            put("categoria_id", idElement(categoriaId)); put("valor_limite", limite)
        }, MessageResponse.serializer())
    suspend fun deleteBudget(id: String) =
        api.delete("/budgets/$id", MessageResponse.serializer())

    // ── Caixinhas ──────────────────────────────────────────────────────────
    suspend fun goals() = api.getList("/goals", Goal.serializer())
    /**
     * Same create-or-update split as saveAccount: a null id sends POST, any other id sends PUT.
     */
    suspend fun saveGoal(id: String?, body: JsonObject) =
        if (id == null) api.post("/goals", body, MessageResponse.serializer())
        else api.put("/goals/$id", body, MessageResponse.serializer())
    suspend fun deleteGoal(id: String) =
        api.delete("/goals/$id", MessageResponse.serializer())
    /**
     * The amount is always sent, the date only when non-null, and the note only when it has
     * non-blank text, so a note of "   " is left out entirely.
     */
    suspend fun deposit(id: String, valor: Double, data: String?, nota: String?) =
        api.post("/goals/$id/deposit", buildJsonObject {
            put("valor", valor); data?.let { put("data", it) }
            if (!nota.isNullOrBlank()) put("nota", nota)
        }, MessageResponse.serializer())

}
