package br.com.zenteria.h6finance.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.core.data.AccountRepository
import br.com.zenteria.h6finance.core.data.AuthRepository
import br.com.zenteria.h6finance.core.data.BillingRepository
import br.com.zenteria.h6finance.core.data.ClientsRepository
import br.com.zenteria.h6finance.core.data.FinanceRepository
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.store.OfflineCache
import br.com.zenteria.h6finance.core.store.TokenStore
import br.com.zenteria.h6finance.stub.ApiStandIn
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The app's repositories (core/data) against the API stand-in, one test per group of calls. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class StandInRepositoriesTest {
    /**
     * Rebuilt in setUp for every test, so no state carries over between tests.
     */
    private lateinit var api: ApiStandIn
    private lateinit var tokens: TokenStore
    private lateinit var auth: AuthRepository
    private lateinit var account: AccountRepository
    private lateinit var finance: FinanceRepository
    private lateinit var clients: ClientsRepository
    private lateinit var billing: BillingRepository
    /**
     * A fixed zone keeps today, and the month derived from it, from depending on the machine's
     * default zone.
     */
    private val today = LocalDate.now(ZoneId.of("America/Fortaleza"))
    /**
     * The first seven characters of the ISO date give the yyyy-MM month key that the month,
     * dashboard and budget calls take.
     */
    private val month = today.toString().take(7)

    @Before
    fun setUp() {
        api = ApiStandIn.start()
        // The property is set before the ApiClient below is built, so the client picks up the base
        // URL of this test's server.
        System.setProperty("h6finance.api.url", api.baseUrl)
        val app = ApplicationProvider.getApplicationContext<Application>()
        tokens = TokenStore(app)
        // The same TokenStore is passed here and kept in the tokens field, so a token saved by
        // register() or by a reset is what later calls send.
        val client = ApiClient(tokens, OfflineCache(app), "1.0.0")
        auth = AuthRepository(client); account = AccountRepository(client); finance = FinanceRepository(client)
        clients = ClientsRepository(client); billing = BillingRepository(client)
    }

    /**
     * Stops the server after each test so the next test starts a new one with an empty store.
     */
    @After
    fun tearDown() = api.stop()

    /**
     * Returns the payload of an Ok result and otherwise fails with the result's own text, which
     * shows the error the server sent back.
     */
    private fun <T> ok(r: ApiResult<T>): T = (r as? ApiResult.Ok)?.data ?: error("expected Ok, got $r")
    /**
     * The hard cast means a result that is not an Err throws ClassCastException and fails the
     * test.
     */
    private fun err(r: ApiResult<*>) = (r as ApiResult.Err).error

    private fun register(email: String = "ana@h6.test", pro: Boolean = false) = runBlocking {
        tokens.save(ok(auth.register("Ana", email, "segredo123")).token)
        if (pro) synchronized(api.store) { api.store.userByEmail(email)!!.plan = "pro" }
    }

    /**
     * Default body for a one-off planned transaction dated today. The extra lambda runs last, so
     * any keys it sets replace the defaults.
     */
    private fun tx(tipo: String, valor: Double, extra: JsonObject.() -> JsonObject = { this }) = buildJsonObject {
        put("tipo", tipo); put("descricao", "Conta $tipo $valor"); put("valor", valor)
        put("data", today.toString()); put("status", "prevista"); put("periodicidade", "unica")
    }.extra()

    /**
     * Map plus keeps the right-hand value, so these pairs override existing keys. Every value
     * becomes a string primitive through toString, so 3 is sent as "3" and 110.0 as "110.0".
     */
    private fun JsonObject.with(vararg kv: Pair<String, Any>) =
        JsonObject(this + kv.associate { (k, v) -> k to kotlinx.serialization.json.JsonPrimitive(v.toString()) })

    @Test
    fun accountLifecycle() = runBlocking {
        register()
        val boot = ok(account.bootstrap())
        assertEquals("Ana", boot.user.name)
        assertFalse(boot.entitlements.pro)
        // A fresh account is expected to start with exactly one unread notification, the same one
        // notificationsAndReminders later marks read.
        assertEquals(1, boot.unreadNotifications)
        assertEquals("1.0.0", boot.settings.minAppVersionAndroid)
        // login by username, forgot/reset with the code the stand-in keeps
        assertTrue(ok(auth.login(boot.user.username ?: "", "segredo123")).token.isNotBlank())
        assertTrue(err(auth.login("ana@h6.test", "errada")).status == 401)
        ok(auth.forgot("ana@h6.test"))
        val code = api.store.resetCodes["ana@h6.test"]!!.first
        tokens.save(ok(auth.reset("ana@h6.test", code, "novasenha1")).token)
        ok(account.changePassword("novasenha1", "outrasenha2"))
        assertTrue(ok(auth.login("ana@h6.test", "outrasenha2")).token.isNotBlank())
        val sessions = ok(account.sessions()).sessions
        // Register, the username login, the reset and the final login each open a session, so at
        // least two exist. Revoking one that is not current should lower the count by exactly one.
        assertTrue(sessions.size >= 2)
        ok(account.revokeSession(sessions.first { !it.current }.id))
        assertEquals(sessions.size - 1, ok(account.sessions()).sessions.size)
        assertEquals("11 99999-0000", ok(account.updateMe(buildJsonObject { put("phone", "11 99999-0000") })).user.phone)
        ok(account.putGuide(setOf("home", "transacoes")))
        // Sorted because the test does not rely on the order the server returns.
        assertEquals(listOf("home", "transacoes"), ok(account.bootstrap()).guideDone.sorted())
        ok(account.deleteAccount())
        assertEquals(null, api.store.userByEmail("ana@h6.test"))
    }

    @Test
    fun transactionsMonthConfirmRevertSearchDelete() = runBlocking {
        register()
        val id = ok(finance.create(tx("saida", 120.0))).id!!
        // The entrada is marked realizada so the totals below split into saidasPrevistas 120 and
        // entradasRealizadas 500.
        ok(finance.create(tx("entrada", 500.0) { with("status" to "realizada") }))
        val m = ok(finance.month(month))
        assertEquals(2, m.transacoes.size)
        assertEquals(120.0, m.totais.saidasPrevistas, 0.001)
        assertEquals(500.0, m.totais.entradasRealizadas, 0.001)
        assertTrue(m.categorias.any { it.tipo == "entrada" } && m.categorias.any { it.tipo == "saida" })
        // Confirming with a value of 110 records 110 as the paid amount. Reverting restores the
        // planned 120, so the planned value is kept apart from the paid one.
        ok(finance.confirm(id, today.toString(), 110.0))
        val confirmed = ok(finance.month(month)).transacoes.first { it.id == id }
        assertEquals("realizada" to 110.0, confirmed.status to confirmed.valor)
        ok(finance.revert(id))
        val reverted = ok(finance.month(month)).transacoes.first { it.id == id }
        assertEquals("prevista" to 120.0, reverted.status to reverted.valor)
        // The query matches the generated description "Conta saida 120.0", which only the saida
        // has.
        assertEquals(listOf(id), ok(finance.search("saida 120")).items.map { it.id })
        ok(finance.delete(id, "single"))
        assertEquals(1, ok(finance.month(month)).transacoes.size)
    }

    @Test
    fun recurrenceInstallmentsAndScopedEditsAndDeletes() = runBlocking {
        register()
        val fixed = ok(finance.create(tx("saida", 50.0) { with("periodicidade" to "mensal", "tipo_recorrencia" to "fixo") }))
        // A fixed monthly recurrence creates 60 occurrences in one call.
        assertEquals(60, fixed.created)
        val parc = ok(finance.create(tx("saida", 100.0) {
            with("periodicidade" to "mensal", "tipo_recorrencia" to "parcelado", "qtd_parcelas" to 3, "modo_valor" to "total")
        }))
        // Finds the recurrence id of the created installment row by matching its id as a string,
        // then collects every row that shares it, in store order.
        val series = api.store.transactions.filter { it.recorrenciaId == api.store.transactions.first { t -> "${t.id}" == parc.id }.recorrenciaId }
        // A total of 100 split into 3 gives 33.33 twice, and the last installment takes the
        // remaining 0.01, making 33.34.
        assertEquals(listOf(33.33, 33.33, 33.34), series.map { it.valor })
        assertEquals(listOf("1/3", "2/3", "3/3"), series.map { it.parcelaInfo })
        // edit "future" from the 2nd installment: the 1st keeps its value
        val body = buildJsonObject { put("descricao", "Curso"); put("valor", 40.0); put("edit_scope", "future") }
        ok(finance.update("${series[1].id}", body))
        // The assertion re-reads the same record objects held in series, so it expects the update
        // to change the store's records in place.
        assertEquals(listOf(33.33, 40.0, 40.0), series.map { it.valor })
        // delete "future" from the 2nd occurrence of the fixed series: one stays
        val fixedRows = api.store.transactions.filter { it.recorrenciaId != null && it.recorrenciaId != series[0].recorrenciaId }
        // fixedRows holds the 60 rows of the fixed series. Deleting "future" from index 1 removes
        // that row and the 58 after it, 59 in all, and leaves index 0.
        assertEquals(59, ok(finance.delete("${fixedRows[1].id}", "future")).removed)
        ok(finance.delete("${series[0].id}", "single"))
        // 1 fixed row and 2 installments remain after the single delete of the first installment.
        assertEquals(3, api.store.transactions.size)
    }

    @Test
    fun freePlanLimitAndProOnlyCalls() = runBlocking {
        register()
        // Thirty saidas fill the Free monthly limit, and the thirty-first is refused with 402.
        repeat(30) { ok(finance.create(tx("saida", 1.0))) }
        val limit = err(finance.create(tx("saida", 1.0)))
        assertEquals(402, limit.status)
        assertTrue(limit.isLimitReached() && limit.isProRequired())
        assertEquals("saida", limit.limitTipo)
        // The limit is counted per tipo, so an entrada is still accepted after saidas reach the
        // cap.
        assertTrue(finance.create(tx("entrada", 1.0)) is ApiResult.Ok)
        assertTrue(err(clients.list()).isProRequired())
        assertTrue(err(finance.accounts()).isProRequired())
        // The reports range starts five months back, six months in all, and is refused outright on
        // Free.
        assertTrue(err(finance.reports("${today.minusMonths(5)}".take(7), month)).isProRequired())
        // billing and payment stand-ins refuse; the user stays free
        assertEquals(400, err(billing.trial()).status)
        assertEquals(400, err(billing.checkout("pix", null)).status)
        assertEquals(400, err(billing.verifyGoogle("t", "h6finance_pro_monthly")).status)
        assertFalse(ok(billing.validateCoupon("PROMO")).valid)
        assertEquals(400, err(billing.cancel()).status)
        // None of the refused billing calls turns Pro on.
        assertFalse(ok(account.bootstrap()).entitlements.pro)
    }

    @Test
    fun dashboardReportsCalendarAndPlanning() = runBlocking {
        register()
        ok(finance.create(tx("saida", 80.0) { with("status" to "realizada") }))
        ok(finance.create(tx("entrada", 300.0) { with("status" to "realizada") }))
        val dash = ok(finance.dashboard(month))
        // The month result is realized income minus realized expense, 300 − 80 = 220.
        assertEquals(220.0, dash.totais.resultadoMes, 0.001)
        assertEquals(300.0, ok(finance.reports("${today.minusMonths(2)}".take(7), month)).meses.last().entradas, 0.001)
        // The dias element is a JSON object keyed by ISO date, so today's key must be present.
        assertTrue(ok(finance.calendar(month)).dias!!.jsonObject.containsKey(today.toString()))
        val cat = ok(finance.categories()).first { it.tipo == "saida" }
        ok(finance.putBudget(cat.id, 100.0))
        assertEquals(1, ok(finance.budgets(month)).items.size)
        val goal = ok(finance.saveGoal(null, buildJsonObject { put("nome", "Viagem"); put("valor_alvo", 1000.0) })).id!!
        ok(finance.deposit(goal, 250.0, null, "primeiro"))
        ok(finance.deposit(goal, -50.0, null, null))
        // The deposits of 250 and −50 leave the goal at 200, so a negative deposit acts as a
        // withdrawal.
        assertEquals(200.0, ok(finance.goals()).first().valorAtual, 0.001)
        // The name is sent with surrounding spaces and expected back trimmed as "Pets".
        val newCat = ok(finance.createCategory("saida", " Pets ", "#22C55E", "dots")).id!!
        assertTrue(ok(finance.categories()).any { it.id == newCat && it.nome == "Pets" })
        ok(finance.deleteCategory(newCat))
        assertFalse(ok(finance.categories()).any { it.id == newCat })
    }

    @Test
    fun notificationsAndReminders() = runBlocking {
        register()
        val n = ok(account.notifications())
        assertEquals(1, n.unread)
        ok(account.markRead(null))
        assertEquals(0, ok(account.notifications()).unread)
        assertEquals(0, ok(account.bootstrap()).unreadNotifications)
        // A saida due three days ahead falls inside a 30-day reminder window.
        ok(finance.create(tx("saida", 10.0) { with("data" to today.plusDays(3).toString()) }))
        assertEquals(1, ok(account.reminders(30)).items.size)
    }

    @Test
    fun clientsServicesAndOldestFirstPayment() = runBlocking {
        register(pro = true)
        val created = ok(clients.create(buildJsonObject {
            put("nome", "Padaria Sol"); put("contato", "11 98888-7777")
            put("servico", buildJsonObject {
                put("servicos", "Site"); put("ciclo", "mensal"); put("valor_base", 100.0)
                // A monthly service whose first due date is two months back is expected to give at
                // least six pending invoices, checked below.
                put("data_primeiro_vencimento", today.minusMonths(2).toString())
            })
        }))
        val codigo = created.codigo!!
        val detail = ok(clients.detail(codigo))
        assertEquals("Padaria Sol", detail.nome)
        val pending = detail.faturasPendentes
        assertTrue(pending.size >= 6)
        // 150 covers only the oldest invoice (100 + interest suggestion aside): it is paid first
        val paid = ok(clients.pay(pending.map { it.id }.reversed(), today.toString(), "pix", 150.0))
        assertEquals(listOf(pending.first().id), paid.pagas)
        assertEquals(150.0, api.store.invoices.first { "${it.id}" == pending.first().id }.valorPago!!, 0.001)
        // A payment of 10 cannot cover even one invoice, so the error message is expected to
        // contain "insuficiente".
        assertTrue(err(clients.pay(listOf(pending[1].id), today.toString(), "pix", 10.0)).message.contains("insuficiente"))
        ok(clients.undoPayment(pending.first().id))
        assertFalse(api.store.invoices.first { "${it.id}" == pending.first().id }.paga)
        val finance6 = ok(clients.finance(month))
        assertEquals(6, finance6.serie6m.size)
        assertEquals(1, ok(clients.list()).items.size)
        ok(clients.delete(codigo))
        assertTrue(ok(clients.list()).items.isEmpty())
    }
}
