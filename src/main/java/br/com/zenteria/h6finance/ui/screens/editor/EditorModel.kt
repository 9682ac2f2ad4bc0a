/*
 * Holds the Compose state and actions of the transaction editor. Fields start from
 * request.transaction when editing, or from request.tipo with defaults when creating, and the UI
 * reads and writes them directly. The init block loads categories, suggestions and accounts in the
 * given scope. save serializes the state with body and sends it through financeRepo, but it does
 * not call validate, so callers are expected to check validate first.
 */
package br.com.zenteria.h6finance.ui.screens.editor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.data.idElement
import br.com.zenteria.h6finance.core.model.Account
import br.com.zenteria.h6finance.core.model.Category
import br.com.zenteria.h6finance.core.model.Suggestion
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.cicloLabel
import br.com.zenteria.h6finance.core.util.cicloMonths
import br.com.zenteria.h6finance.ui.navigation.EditorRequest
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Estado e ações do editor. */
class EditorModel(
    private val container: AppContainer,
    val request: EditorRequest,
    private val scope: CoroutineScope,
) {
    /**
     * A null value means create mode, and isEdit, keypadOpen, previewText, body and save all
     * branch on it.
     */
    val editing: Transaction? = request.transaction

    // ── Estado ────────────────────────────────────────────────────
    var tipo by mutableStateOf(editing?.tipo ?: request.tipo)
    /**
     * The amount is kept as a whole number of cents so keypad can shift digits, and valor converts
     * it back for display and the request.
     */
    var cents by mutableLongStateOf(editing?.let { Money.toCents(it.valor) } ?: 0L)
    var descricao by mutableStateOf(editing?.descricao ?: "")
    var categoriaId by mutableStateOf(editing?.categoriaId)
    var date: LocalDate by mutableStateOf(editing?.let { Dates.parse(it.dataTransacao) } ?: Dates.today())
    /**
     * Null means no manual choice, so realizada follows the date.
     */
    var statusManual by mutableStateOf(editing?.isRealizada)
    var periodicidade by mutableStateOf(editing?.periodicidade ?: "unica")
    /**
     * The recurrence settings are never seeded from editing, because body only sends them for new
     * transactions.
     */
    var tipoRecorrencia by mutableStateOf("fixo")
    var qtdParcelas by mutableIntStateOf(2)
    var modoValor by mutableStateOf("parcela")
    var contaId by mutableStateOf(editing?.contaId)
    var notas by mutableStateOf(editing?.notas ?: "")
    var showNotes by mutableStateOf(!editing?.notas.isNullOrBlank())

    /** Opções de "Repetir", na ordem dos chips. */
    val periodicidades = listOf("unica", "mensal", "trimestral", "semestral", "anual")

    var categorias by mutableStateOf<List<Category>>(emptyList())
    var sugestoes by mutableStateOf<List<Suggestion>>(emptyList())
    var accounts by mutableStateOf<List<Account>>(emptyList())
    var saving by mutableStateOf(false)
    var keypadOpen by mutableStateOf(editing == null)

    val isEdit get() = editing != null
    val valor get() = Money.fromCents(cents)
    /**
     * With no manual status, a date of today or earlier counts as realized and a future date
     * counts as planned. For example, tomorrow's date gives false and so "prevista" in body.
     */
    val realizada get() = statusManual ?: !date.isAfter(Dates.today())

    /**
     * If the month request fails, the code falls back to the category list alone. Other failures
     * leave the lists empty. Accounts are fetched only when the session grants the accounts
     * capability, and archived ones are dropped.
     */
    init {
        scope.launch {
            val month = Dates.monthKey(Dates.currentMonth())
            val r = container.financeRepo.month(month)
            if (r is ApiResult.Ok) {
                categorias = r.data.categorias
                sugestoes = r.data.sugestoes
            } else {
                // Sem dados do mês: carrega ao menos as categorias.
                val cats = container.financeRepo.categories()
                if (cats is ApiResult.Ok) categorias = cats.data
            }
            val caps = container.session.bootstrap?.entitlements?.capabilities
            if (caps?.accounts == true) {
                val result = container.financeRepo.accounts()
                if (result is ApiResult.Ok) accounts = result.data.filter { a -> !a.arquivada }
            }
        }
    }

    /**
     * An empty query gives the six most frequent suggestions of the current tipo. Otherwise it
     * keeps case-insensitive substring matches but drops an exact match, so a suggestion stops
     * showing once it has been applied.
     */
    fun matchingSuggestions(): List<Suggestion> {
        val q = descricao.trim().lowercase()
        val base = sugestoes.filter { it.tipo == tipo }
        if (q.isEmpty()) return base.sortedByDescending { it.n }.take(6)
        return base
            .filter { it.descricao.lowercase().contains(q) && !it.descricao.equals(descricao.trim(), ignoreCase = true) }
            .sortedByDescending { it.n }
            .take(6)
    }

    /**
     * The category is replaced only when the suggestion has one. The amount is filled only if
     * nothing has been typed and the suggestion's value is positive.
     */
    fun applySuggestion(s: Suggestion) {
        descricao = s.descricao
        s.categoriaId?.let { categoriaId = it }
        if (cents == 0L && s.valor > 0) cents = Money.toCents(s.valor)
    }

    /**
     * Digits shift the amount left, so with cents 123, pressing "4" gives 1234, and "⌫" then gives
     * 123. "00" is ignored once cents reaches 1000000000, and a single digit once it reaches
     * 10000000000. Keys that are not digits return without changing anything.
     */
    fun keypad(key: String) {
        cents = when (key) {
            "⌫" -> cents / 10
            "00" -> if (cents < 10_000_000_00L) (cents * 100) else cents
            else -> key.toLongOrNull()?.let { if (cents < 10_000_000_000L) cents * 10 + it else cents }
                ?: return
        }
    }

    /**
     * Returns null for one-off entries and in edit mode. For an installment plan, n is clamped to
     * 2..120 and the last date lies (n - 1) cycles after date. If the cycle is one month, starting
     * in January with n = 3 puts the last installment in March. A fixed recurrence is previewed as
     * 60 occurrences, ending 59 cycles later.
     */
    fun previewText(): String? {
        if (periodicidade == "unica" || isEdit) return null
        val step = cicloMonths(periodicidade)
        return if (tipoRecorrencia == "parcelado") {
            val n = qtdParcelas.coerceIn(2, 120)
            val per = if (modoValor == "total") valor / n else valor
            val last = date.plusMonths(((n - 1) * step).toLong())
            "${n}x de ${Money.format(per)} — última em ${Dates.monthShortYear(YearMonth.from(last))}" +
                (if (modoValor == "parcela") " · total ${Money.format(per * n)}" else "")
        } else {
            val last = date.plusMonths((59 * step).toLong())
            "${cicloLabel(periodicidade)} fixo por 60 ocorrências — até ${Dates.monthShortYear(YearMonth.from(last))}"
        }
    }

    /**
     * When editing, a cleared account or note is sent as JSON null so it gets removed. When
     * creating, it is simply left out. The recurrence fields are sent only on creation, and the
     * scope fields only when scopeName is given.
     */
    fun body(scopeName: String?): JsonObject = buildJsonObject {
        put("tipo", tipo)
        put("descricao", descricao.trim())
        put("valor", valor)
        put("data", Dates.iso(date))
        categoriaId?.let { put("categoria_id", idElement(it)) }
        val conta = contaId
        if (conta != null) put("conta_id", idElement(conta)) else if (isEdit) put("conta_id", JsonNull)
        if (notas.isNotBlank()) put("notas", notas.trim()) else if (isEdit) put("notas", JsonNull)
        put("status", if (realizada) "realizada" else "prevista")
        put("periodicidade", periodicidade)
        if (!isEdit && periodicidade != "unica") {
            put("tipo_recorrencia", tipoRecorrencia)
            if (tipoRecorrencia == "parcelado") {
                put("qtd_parcelas", qtdParcelas.coerceIn(2, 120))
                put("modo_valor", modoValor)
            }
        }
        if (scopeName != null) {
            put("edit_scope", scopeName)
            editing?.recorrenciaId?.let { put("recorrencia_id", it) }
        }
    }

    /**
     * Returns the first failing rule's message in this order, or null when everything passes.
     */
    fun validate(): String? = when {
        cents <= 0 -> "Informe o valor."
        descricao.isBlank() -> "Informe a descrição."
        periodicidade != "unica" && tipoRecorrencia == "parcelado" && qtdParcelas !in 2..120 -> "Parcelas: de 2 a 120."
        else -> null
    }

    /**
     * Edits send scopeName, while creation always builds the body with null. On success, other
     * screens are notified through dataBus and the session is refreshed.
     */
    suspend fun save(scopeName: String?): ApiResult<*> {
        saving = true
        val r = if (isEdit) container.financeRepo.update(editing!!.id, body(scopeName))
        else container.financeRepo.create(body(null))
        saving = false
        if (r is ApiResult.Ok) {
            container.dataBus.changed()
            container.session.refresh()
        }
        return r
    }

    /**
     * After creating the category, the full list is reloaded and the category matching the name
     * within this tipo is selected, falling back to the created id. It returns true even if the
     * reload fails, in which case the selection is left unchanged.
     */
    suspend fun createCategory(nome: String): Boolean {
        val (color, icon) = if (tipo == "entrada") "#3B82F6" to "trending-up" else "#F97316" to "dots"
        val created = container.financeRepo.createCategory(tipo, nome, color, icon)
        if (created is ApiResult.Ok) {
            val all = container.financeRepo.categories()
            if (all is ApiResult.Ok) {
                categorias = all.data
                categoriaId = all.data.firstOrNull { it.tipo == tipo && it.nome.equals(nome.trim(), ignoreCase = true) }?.id
                    ?: created.data.id
            }
            return true
        }
        return false
    }
}
