// API stand-in for H6Finance's backend, which can't be had: the in-memory data (one record class per thing the
// app stores) and the rules shared by the routes — plan and limits, "today" in America/Fortaleza, the rows a
// month shows (manual transactions plus the mirror of client invoices) and late fees.
package br.com.zenteria.h6finance.stub

import java.time.Clock
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject

/**
 * Keeps all of the app's data in memory as mutable record classes held in the lists and maps of
 * one store object, with every id drawn from a single shared counter. The store's clock supplies
 * today and now in a fixed zone, so swapping the clock moves every date-based rule: plan expiry,
 * monthly limits and late days. createUser derives a unique username from the e-mail and seeds
 * default categories and a welcome notification, while deleteUser and deleteClient cascade
 * removals. rowsOf joins a user's stored transactions with rows rebuilt from client invoices on
 * each call, and lateness and juros work out days late and fees for those invoices.
 */
val ZONE: ZoneId = ZoneId.of("America/Fortaleza")

class UserRec(val id: Long, var name: String, var email: String, var username: String, var password: String?, val createdAt: String) {
    var phone: String? = null
    var isLegacy = false
    var isAdmin = false
    /** "free" for every new user; nothing in the stand-in changes it — a test may edit it to "pro". */
    var plan = "free"
    var proUntil: LocalDate? = null
    var proSource: String? = null
    var dizimoEnabled = false
    var jurosTipo = "fixo_dia"
    var jurosValor = 1.0
    var multaPercent = 0.0
    var toleranciaDomingo = true
    var morningEmail = true
    var pushEnabled = true
    var notifyHour = 8
    var appleLinked = false
    var googleLinked = false
    val guideDone = sortedSetOf<String>()
    val pushTokens = mutableListOf<String>()
}

class SessionRec(val id: Long, val userId: Long, val token: String, val platform: String?, val deviceName: String?, var lastUsedAt: String)

class CategoryRec(val id: Long, val userId: Long, var tipo: String, var nome: String, var cor: String, var icone: String)

class TxRec(val id: Long, val userId: Long, var tipo: String, var descricao: String, var valor: Double, var data: LocalDate) {
    var categoriaId: Long? = null
    var contaId: Long? = null
    var status = "prevista"
    var periodicidade = "unica"
    var parcelaInfo: String? = null
    var recorrenciaId: String? = null
    var notas: String? = null
    /** Planned date/value kept by confirm so revert can restore them. */
    var plannedData: LocalDate? = null
    var plannedValor: Double? = null
    /** Set only on the (computed, never stored) mirror rows of client invoices. */
    var fatura: InvoiceRec? = null
    var servicos: String? = null
    var clienteCodigo: String? = null
    val key: String get() = if (fatura != null) "g$id" else "$id"
    val signed: Double get() = if (tipo == "entrada") valor else -valor
    val realizada: Boolean get() = status == "realizada"
}

class AccountRec(val id: Long, val userId: Long, var nome: String, var tipo: String, var cor: String, var icone: String,
                 var saldoInicial: Double, var arquivada: Boolean, var ordem: Int)

class BudgetRec(val id: Long, val userId: Long, val categoriaId: Long, var valorLimite: Double)

class GoalRec(val id: Long, val userId: Long, var nome: String, var valorAlvo: Double, var cor: String?, var icone: String?, var dataAlvo: LocalDate?) {
    var concluidaAt: String? = null
    val aportes = mutableListOf<DepositRec>()
}

class DepositRec(val id: Long, val valor: Double, val data: LocalDate, val nota: String?)

class NotificationRec(val id: Long, val userId: Long, val type: String, val title: String, val body: String,
                      val data: JsonObject?, val createdAt: String, var readAt: String? = null)

class ClientRec(val id: Long, val userId: Long, var nome: String, var contato: String, var email: String,
                var documento: String, var observacoes: String, val createdAt: LocalDate) {
    val codigo: String get() = "$id"
}

class ServiceRec(val id: Long, val clientId: Long, var servicos: String, var ciclo: String, var valorBase: Double,
                 var fixo: Int?, var dia: Int?, var regra: String?, var anchor: LocalDate, val dataCadastro: LocalDate) {
    var suspenso = false
}

class InvoiceRec(val id: Long, val clientId: Long, var serviceId: Long?, val avulsa: Boolean, var nome: String,
                 var vencimento: LocalDate, var valor: Double, var observacao: String?) {
    var pagamento: LocalDate? = null
    var valorPago: Double? = null
    var metodo: String? = null
    val paga: Boolean get() = pagamento != null
}

class AuditRec(val id: Long, val clientId: Long, val tipo: String, val detalhe: JsonObject, val createdAt: String)

/** Everything the stand-in knows. All access from the server happens under `synchronized(store)`. */
class StandInStore {
    /** "Today" and "now" come from here (zone America/Fortaleza). */
    var clock: Clock = Clock.system(ZONE)
    private val seq = AtomicLong(0)
    fun nextId(): Long = seq.incrementAndGet()

    val users = linkedMapOf<Long, UserRec>()
    /** Live bearer tokens → session. */
    val sessions = linkedMapOf<String, SessionRec>()
    /** e-mail (lower-case) → (6-digit code, expiry) issued by POST /auth/forgot. */
    val resetCodes = mutableMapOf<String, Pair<String, OffsetDateTime>>()
    val categories = mutableListOf<CategoryRec>()
    val transactions = mutableListOf<TxRec>()
    val accounts = mutableListOf<AccountRec>()
    val budgets = mutableListOf<BudgetRec>()
    val goals = mutableListOf<GoalRec>()
    val notifications = mutableListOf<NotificationRec>()
    val clients = mutableListOf<ClientRec>()
    val services = mutableListOf<ServiceRec>()
    val invoices = mutableListOf<InvoiceRec>()
    val audits = mutableListOf<AuditRec>()

    fun today(): LocalDate = LocalDate.now(clock)
    fun now(): OffsetDateTime = OffsetDateTime.now(clock.withZone(ZONE)).truncatedTo(ChronoUnit.SECONDS)
    fun nowIso(): String = now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    fun userByEmail(email: String): UserRec? = users.values.find { it.email.equals(email.trim(), ignoreCase = true) }
    fun userByLogin(login: String): UserRec? =
        userByEmail(login) ?: users.values.find { it.username.equals(login.trim(), ignoreCase = true) }

    // ── Accounts of people ─────────────────────────────────────────────────
    fun createUser(name: String, email: String, password: String?): UserRec {
        val base = email.substringBefore("@").lowercase().filter { it.isLetterOrDigit() || it == '.' || it == '_' }.ifEmpty { "usuario" }
        var username = base
        var n = 1
        while (users.values.any { it.username == username }) username = base + (++n)
        val u = UserRec(nextId(), name, email, username, password, nowIso())
        users[u.id] = u
        DEFAULT_CATEGORIES.forEach { (tipo, nome, cor, icone) -> categories += CategoryRec(nextId(), u.id, tipo, nome, cor, icone) }
        notifications += NotificationRec(nextId(), u.id, "welcome", "Boas-vindas ao H6FINANCE!",
            "Registre seu primeiro lançamento e acompanhe o mês na aba Lançamentos.", obj("rota" to "transacoes"), nowIso())
        return u
    }

    fun openSession(u: UserRec, platform: String?, deviceName: String?): SessionRec {
        val token = java.util.UUID.randomUUID().toString().replace("-", "") + java.util.UUID.randomUUID().toString().replace("-", "")
        val s = SessionRec(nextId(), u.id, token, platform, deviceName, nowIso())
        sessions[token] = s
        return s
    }

    fun deleteUser(u: UserRec) {
        clients.filter { it.userId == u.id }.forEach { deleteClient(it) }
        categories.removeAll { it.userId == u.id }
        transactions.removeAll { it.userId == u.id }
        accounts.removeAll { it.userId == u.id }
        budgets.removeAll { it.userId == u.id }
        goals.removeAll { it.userId == u.id }
        notifications.removeAll { it.userId == u.id }
        sessions.values.removeAll { it.userId == u.id }
        resetCodes.remove(u.email.lowercase())
        users.remove(u.id)
    }

    // ── Plan ───────────────────────────────────────────────────────────────
    fun isPro(u: UserRec): Boolean = u.plan != "free" && (u.proUntil == null || !u.proUntil!!.isBefore(today()))

    fun capabilities(u: UserRec): Map<String, Boolean> {
        val pro = isPro(u)
        return linkedMapOf("clients" to pro, "accounts" to pro, "budgets" to true, "goals" to true,
            "reports_advanced" to pro, "export" to pro, "legacy" to u.isLegacy)
    }

    fun can(u: UserRec, capability: String): Boolean = capabilities(u)[capability] == true

    /** Manual rows of [tipo] dated in [ym] — what the Free monthly limit counts. */
    fun used(u: UserRec, tipo: String, ym: YearMonth): Int =
        transactions.count { it.userId == u.id && it.tipo == tipo && YearMonth.from(it.data) == ym }

    fun limits(u: UserRec): Map<String, Any?> {
        val ym = YearMonth.from(today())
        val limit = if (isPro(u)) null else FREE_MONTHLY_LIMIT
        return linkedMapOf(
            "pagar" to obj("used" to used(u, "saida", ym), "limit" to limit),
            "receber" to obj("used" to used(u, "entrada", ym), "limit" to limit),
        )
    }

    fun entitlements(u: UserRec): JsonObject = obj(
        "pro" to isPro(u), "pro_until" to u.proUntil, "pro_source" to u.proSource,
        "trial_available" to !isPro(u), "trial_days" to TRIAL_DAYS, "price" to PRICE,
        "limits" to limits(u), "capabilities" to capabilities(u),
    )

    // ── Rows of a month: manual transactions + client-invoice mirror ───────
    fun rowsOf(u: UserRec): List<TxRec> = transactions.filter { it.userId == u.id } + mirrorRows(u)

    fun deleteClient(c: ClientRec) {
        invoices.removeAll { it.clientId == c.id }
        services.removeAll { it.clientId == c.id }
        audits.removeAll { it.clientId == c.id }
        clients.remove(c)
    }

    /** The user's invoices, each with its client. */
    fun userInvoices(u: UserRec): List<Pair<InvoiceRec, ClientRec>> {
        val mine = clients.filter { it.userId == u.id }.associateBy { it.id }
        return invoices.mapNotNull { inv -> mine[inv.clientId]?.let { inv to it } }
    }

    fun mirrorRows(u: UserRec): List<TxRec> =
        userInvoices(u).map { (inv, c) ->
            TxRec(inv.id, u.id, "entrada", c.nome, inv.valorPago ?: inv.valor, inv.pagamento ?: inv.vencimento).apply {
                status = if (inv.paga) "realizada" else "prevista"
                fatura = inv
                servicos = invoiceName(inv)
                clienteCodigo = c.codigo
            }
        }

    fun category(u: UserRec, id: Long?): CategoryRec? = id?.let { i -> categories.find { it.id == i && it.userId == u.id } }

    /** Balance of all accounts' opening amounts + realized rows dated up to [upTo]. */
    fun balance(u: UserRec, rows: List<TxRec>, upTo: LocalDate): Double =
        accounts.filter { it.userId == u.id }.sumOf { it.saldoInicial } +
            rows.filter { it.realizada && !it.data.isAfter(upTo) }.sumOf { it.signed }

    // ── Client invoices: late days and fees (a suggestion only) ────────────
    fun invoiceName(inv: InvoiceRec): String =
        inv.serviceId?.let { sid -> services.find { it.id == sid }?.servicos } ?: inv.nome

    /** (days late, Sunday tolerance applied) at [ref]. */
    fun lateness(u: UserRec, due: LocalDate, ref: LocalDate): Pair<Int, Boolean> {
        if (!ref.isAfter(due)) return 0 to false
        val days = ChronoUnit.DAYS.between(due, ref).toInt()
        return if (u.toleranciaDomingo && due.dayOfWeek == DayOfWeek.SUNDAY && days == 1) 0 to true else days to false
    }

    /** Interest + fine suggested for [inv] paid/viewed at [ref]. */
    fun juros(u: UserRec, inv: InvoiceRec, ref: LocalDate): Double {
        val dias = lateness(u, inv.vencimento, ref).first
        if (dias <= 0) return 0.0
        val j = if (u.jurosTipo == "percent_mes") inv.valor * u.jurosValor / 100.0 * dias / 30.0 else u.jurosValor * dias
        return r2(j + inv.valor * u.multaPercent / 100.0)
    }

    fun overdue(u: UserRec, inv: InvoiceRec): Boolean = !inv.paga && lateness(u, inv.vencimento, today()).first > 0

    companion object {
        /** Free plan: manual entries per tipo (a pagar / a receber) per calendar month. */
        const val FREE_MONTHLY_LIMIT = 30
        const val FREE_REPORT_MONTHS = 3
        const val TRIAL_DAYS = 7
        const val PRICE = 9.9

        val DEFAULT_CATEGORIES = listOf(
            listOf("saida", "Moradia", "#6366F1", "house"),
            listOf("saida", "Alimentação", "#F97316", "utensils"),
            listOf("saida", "Mercado", "#22C55E", "cart"),
            listOf("saida", "Transporte", "#0EA5E9", "car"),
            listOf("saida", "Saúde", "#EF4444", "heart"),
            listOf("saida", "Educação", "#8B5CF6", "graduation-cap"),
            listOf("saida", "Lazer", "#EC4899", "gamepad"),
            listOf("saida", "Assinaturas", "#14B8A6", "repeat"),
            listOf("saida", "Impostos", "#64748B", "receipt"),
            listOf("saida", "Outros", "#94A3B8", "dots"),
            listOf("entrada", "Salário", "#10B981", "briefcase"),
            listOf("entrada", "Serviços", "#3B82F6", "wrench"),
            listOf("entrada", "Vendas", "#F59E0B", "shopping-bag"),
            listOf("entrada", "Investimentos", "#06B6D4", "trending-up"),
            listOf("entrada", "Outros", "#94A3B8", "dots"),
        )
    }
}
