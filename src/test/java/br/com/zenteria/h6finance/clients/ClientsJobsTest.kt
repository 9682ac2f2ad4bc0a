package br.com.zenteria.h6finance.clients

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.AppTest
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.stub.ClientRec
import br.com.zenteria.h6finance.stub.ServiceRec
import br.com.zenteria.h6finance.stub.UserRec
import br.com.zenteria.h6finance.stub.audit
import br.com.zenteria.h6finance.stub.financeKpis
import br.com.zenteria.h6finance.stub.previewDates
import br.com.zenteria.h6finance.stub.topUp
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Gestão de Clientes: a Pro capability, so every job but the paywall runs as a paid user set by these tests. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class ClientsJobsTest : AppTest() {
    private val today get() = store.today()

    /** A paid user with the tours and the notification prompt already behind them. */
    private fun proUser(): UserRec = signedIn(pro = true).also {
        // Marks the notification prompt and the six tours of the screens these tests visit as
        // seen, so no overlay covers what the tests click.
        runBlocking {
            container.settings.setNotificationsAsked()
            container.settings.setGuideDone(setOf("home", "lancamentos", "novo", "clientes", "cliente_detalhe", "mais"))
        }
    }

    /** A client with one monthly service whose first invoice fell due [firstDue]; its invoices are generated as the server does. */
    private fun seed(u: UserRec, nome: String, firstDue: LocalDate, valor: Double = 100.0): Pair<ClientRec, ServiceRec> = synchronized(store) {
        val c = ClientRec(store.nextId(), u.id, nome, "11 98888-7777", "contato@${nome.take(4).lowercase()}.test", "", "", today)
        val s = ServiceRec(store.nextId(), c.id, "Site", "mensal", valor, null, null, null, firstDue, today)
        // Adds both records, then lets topUp fill in the service's invoices, so a first due date
        // two months back already yields overdue ones.
        store.clients += c; store.services += s; store.topUp(s)
        // This audit entry is what the client's timeline later shows as "Serviço adicionado ·
        // Site".
        store.audit(c, "servico_adicionado", "servico" to "Site")
        c to s
    }

    /**
     * Unpaid invoices of one client, oldest due date first, so first() and destructuring pick the
     * earliest ones.
     */
    private fun pending(c: ClientRec) = store.invoices.filter { it.clientId == c.id && !it.paga }.sortedBy { it.vencimento }

    /**
     * Clicks the node at index among those with this content description, waiting up to ten
     * seconds until more than index of them exist; unlike waitText it does not step the test clock
     * while waiting.
     */
    private fun tap(description: String, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size > index }
        compose.onAllNodesWithContentDescription(description)[index].performClick()
        compose.waitForIdle()
    }

    /**
     * Replaces rather than appends to the text of the field matching label, so fields an editor
     * has already filled get exactly the new value.
     */
    private fun type(label: String, text: String) {
        waitText(label)
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    }

    /**
     * Opens the given client's page from a fresh launch; the "Faturas pendentes" heading marks the
     * page as loaded.
     */
    private fun openClient(nome: String) {
        launch()
        click("Clientes")
        click(nome)
        waitText("Faturas pendentes", substring = true)
    }

    @Test
    fun freeUserSeesProCard() {
        // A free user reaching Clientes gets the Pro card, and the store confirms no client exists
        // for them.
        val u = signedIn()
        launch()
        click("Clientes")
        waitText("Gestão de Clientes")
        waitText("Conhecer o Pro")
        assertTrue(store.clients.none { it.userId == u.id })
    }

    /** The bootstrap still says Pro but the server now refuses the list (402): the same card shows. */
    @Test
    fun serverRefusalShowsProCard() {
        val u = proUser()
        launch()
        waitText("Clientes")
        u.plan = "free"
        click("Clientes")
        waitText("Conhecer o Pro")
    }

    /** List, month KPIs, status filters and search. */
    @Test
    fun listKpisFiltersAndSearch() {
        val u = proUser()
        seed(u, "Padaria Sol", today.minusMonths(2))
        seed(u, "Studio Lumen", today.plusDays(5))
        launch()
        click("Clientes")
        waitText("Padaria Sol"); waitText("Studio Lumen")
        waitText("Recebido no mês"); waitText("adimplência")
        val atrasado = store.financeKpis(u, YearMonth.from(today))["atrasado_total"] as Double
        assertTrue(atrasado > 0)
        waitText(Money.format(atrasado))

        // Only Padaria Sol, first due two months ago, is overdue; Studio Lumen falls due in five
        // days, hence the counts in the filter labels.
        click("Atrasados (1)")
        waitGone("Studio Lumen", substring = true)
        waitText("Padaria Sol")
        click("Todos (2)")
        waitText("Studio Lumen")
        // onNode requires a single match, so the search field must be the only text input on the
        // list; lowercase "lumen" is expected to keep Studio Lumen and hide Padaria Sol.
        compose.onNode(hasSetTextAction()).performTextInput("lumen")
        waitGone("Padaria Sol", substring = true)
        waitText("Studio Lumen")
        // No client is suspended, so this filter ends on the empty-list message.
        click("Suspensos (0)")
        waitText("Nenhum cliente encontrado")
    }

    /** The month view — received, overdue, upcoming, the charts, another month and a row opening its client. */
    @Test
    fun monthFinance() {
        val u = proUser()
        val (c, _) = seed(u, "Padaria Sol", today.minusMonths(2))
        // Pays the oldest pending invoice directly in the store, by PIX, so the month view has one
        // received payment and a method to chart.
        synchronized(store) { pending(c).first().apply { pagamento = today; valorPago = 100.0; metodo = "pix" } }
        launch()
        click("Clientes")
        click("Faturas")
        waitText("MRR")
        waitText("Recebidos (1)")
        waitText("Últimos 6 meses"); waitText("Recebido por método"); waitText("PIX")
        // "Inadimplência" opens on the overdue invoices
        click("Inadimplência")
        waitText("Venceu", substring = true)
        // First pending invoice due after the current month's last day: for a today of 15 March,
        // plusMonths(1) gives 15 April, withDayOfMonth(1) gives 1 April and minusDays(1) gives 31
        // March, so the pick is the April invoice that Próximo mês should list.
        val next = pending(c).first { it.vencimento.isAfter(today.plusMonths(1).withDayOfMonth(1).minusDays(1)) }
        tap("Próximo mês")
        waitText(Dates.monthTitle(YearMonth.from(next.vencimento)))
        click("A vencer (1)")
        // Tapping that upcoming row opens the client's page, which the pending-invoices heading
        // confirms.
        click("Vence ${Dates.br(next.vencimento)}", substring = true)
        waitText("Faturas pendentes", substring = true)
    }

    /** The editor's own checks, the due-date rule with its six-date preview, then the new client's page. */
    @Test
    fun createClientWithFirstService() {
        val u = proUser()
        launch()
        click("Clientes")
        // The new-client button is found by content description, not by text.
        tap("Novo cliente")
        // Submitting with empty fields shows each required-field message in turn: name, then
        // service, then amount.
        click("Cadastrar cliente")
        waitText("Informe o nome do cliente.")
        type("Nome", "Padaria Sol")
        type("Telefone / WhatsApp", "11 97777-0000")
        click("Cadastrar cliente")
        waitText("Informe o serviço.")
        type("Serviço (ex.: Site, Hospedagem, Social media)", "Site")
        click("Cadastrar cliente")
        waitText("Informe o valor do serviço.")
        // Digits are taken as cents: 15000 is stored as 150.0, as the assertion below checks.
        type("Valor por ciclo", "15000")
        click("Dia fixo")
        // No day is typed, so day 10 here is the form's default fixed day.
        waitText("Próximos 6 vencimentos · Todo dia 10")
        val first = today.plusDays(5)
        previewDates(first, "mensal", 1, 10, null).forEach { waitText("${Dates.weekdayDay(it)}/${it.year % 100}") }
        click("Cadastrar cliente")
        // Saving generates six invoices, all on day 10, as checked against the store below.
        waitText("Cliente cadastrado — 6 faturas geradas")
        waitText("Faturas pendentes (6)")

        val c = store.clients.single { it.userId == u.id }
        // contato holds the phone typed into the Telefone / WhatsApp field.
        assertEquals("11 97777-0000", c.contato)
        val s = store.services.single { it.clientId == c.id }
        assertEquals(150.0, s.valorBase, 0.001)
        assertEquals(1, s.fixo); assertEquals(10, s.dia)
        assertTrue(pending(c).all { it.vencimento.dayOfMonth == 10 })
    }

    /** Editing the client's data from its page. */
    @Test
    fun editClientData() {
        val u = proUser()
        val (c, _) = seed(u, "Padaria Sol", today.plusDays(3))
        openClient("Padaria Sol")
        tap("Editar cliente")
        waitText("Salvar alterações")
        type("Nome", "Padaria Sol Nascente")
        type("Observações", "Paga sempre por PIX")
        click("Salvar alterações")
        waitText("Dados atualizados")
        waitText("Paga sempre por PIX")
        // The edit is expected to change the very ClientRec the test seeded, so its fields are
        // read directly.
        assertEquals("Padaria Sol Nascente", c.nome)
        assertEquals("Paga sempre por PIX", c.observacoes)
    }

    /** The page's sections, then dial, copy the phone and write an e-mail (device intents only). */
    @Test
    fun detailAndQuickActions() {
        val u = proUser()
        val (c, _) = seed(u, "Padaria Sol", today.plusDays(3))
        openClient("Padaria Sol")
        // A fresh monthly service seeded three days ahead shows six pending invoices and no
        // payments yet; the timeline entry comes from seed's audit call.
        listOf("Serviços (1)", "Faturas pendentes (6)", "Dar baixa", "Histórico de pagamentos", "Nenhum pagamento registrado.",
            "Linha do tempo", "Serviço adicionado · Site").forEach { waitText(it) }

        click("Ligar")
        // Robolectric records started activities instead of running them, so the dial intent is
        // read back from the shadow application.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The space in the seeded phone is percent-encoded as %20 in the tel: URI.
        assertEquals("tel:11%2098888-7777", dial.dataString)
        click("Copiar tel.")
        waitText("Telefone copiado")
        // Copying must put the exact contact string on the system clipboard; with nothing copied,
        // primaryClip is null and the test fails at !!.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(c.contato, clip.getItemAt(0).text.toString())
        click("E-mail")
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf(c.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    /**
     * Two overdue invoices are marked (the newer one by the user), but the amount covers one:
     * the oldest is the one paid. Undoing it from the history puts it back among the pending ones.
     */
    @Test
    fun payOldestFirstThenUndo() {
        val u = proUser()
        val (c, _) = seed(u, "Padaria Sol", today.minusMonths(2))
        // Seeded two months back with the default service value of 100.0, the client has at least
        // two pending invoices; the oldest and the next are taken here.
        val (oldest, second) = pending(c)
        openClient("Padaria Sol")
        click("Dar baixa")
        // Selects the newer invoice's row by its short due date followed by " ·".
        click("${Dates.short(second.vencimento.toString())} ·", substring = true)
        // 15000 is R$ 150,00, enough for one 100.0 invoice but not two, so only one is settled and
        // the oldest receives the whole 150.0.
        type("Valor recebido", "15000")
        click("Transferência")
        click("Confirmar baixa")
        waitText("1 fatura(s) baixada(s)")
        // The expected count is read from the store after the payment, so the heading must match
        // the store's remaining unpaid invoices.
        waitText("Faturas pendentes (${pending(c).size})")
        assertEquals(today, oldest.pagamento)
        assertEquals(150.0, oldest.valorPago!!, 0.001)
        assertEquals("transferencia", oldest.metodo)
        assertFalse(second.paga)
        waitText("Venc. ${Dates.short(oldest.vencimento.toString())} · pago ${Dates.br(today)} · Transferência")

        // Undo clears both the payment date and the amount, returning the invoice to pending.
        tap("Desfazer baixa")
        waitText("Baixa desfeita")
        waitText("Nenhum pagamento registrado.")
        assertFalse(oldest.paga)
        assertNull(oldest.valorPago)
    }

    /** A one-off invoice on the client's service, then editing and deleting it. */
    @Test
    fun oneOffInvoiceEditAndDelete() {
        val u = proUser()
        val (c, s) = seed(u, "Padaria Sol", today.plusDays(3))
        openClient("Padaria Sol")
        click("Nova avulsa")
        waitText("Nova fatura avulsa")
        // 25000 is read as cents, giving 250.0; the new invoice is expected to attach to the
        // seeded service.
        type("Valor", "25000")
        type("Observação", "Instalação")
        click("Criar fatura")
        waitText("Fatura criada")
        val inv = store.invoices.single { it.clientId == c.id && it.avulsa }
        assertEquals(c.id, inv.clientId); assertEquals(s.id, inv.serviceId)
        assertEquals(250.0, inv.valor, 0.001); assertEquals("Instalação", inv.observacao)

        // The one-off invoice row is found by its formatted amount, and after the edit by the new
        // amount.
        click("R$ 250,00")
        waitText("Editar fatura")
        type("Valor", "30000")
        click("Salvar fatura")
        waitText("Fatura atualizada")
        assertEquals(300.0, inv.valor, 0.001)
        click("R$ 300,00")
        click("Excluir fatura")
        waitText("Fatura excluída")
        // Deletion is checked both on screen and in the store.
        waitGone("R$ 300,00", substring = true)
        assertTrue(store.invoices.none { it.clientId == c.id && it.avulsa })
    }

    /** Add a service (its form's check first), edit it onto the pending invoices, suspend and reactivate it. */
    @Test
    fun addEditSuspendAndReactivateService() {
        val u = proUser()
        val (c, _) = seed(u, "Padaria Sol", today.plusDays(3))
        openClient("Padaria Sol")
        // Adicionar opens the service form; submitting it empty must first show the
        // missing-service message.
        click("Adicionar")
        click("Adicionar serviço")
        waitText("Informe o serviço.")
        type("Serviço (ex.: Site, Hospedagem, Social media)", "Hospedagem")
        type("Valor por ciclo", "5000")
        // Trimestral is stored as the ciclo "trimestral", and the new service still gets six
        // pending invoices.
        click("Trimestral")
        click("Adicionar serviço")
        waitText("Serviço adicionado")
        val h = store.services.single { it.clientId == c.id && it.servicos == "Hospedagem" }
        assertEquals("trimestral", h.ciclo)
        fun open() = store.invoices.filter { it.serviceId == h.id && !it.paga }
        assertEquals(6, open().size)

        // Opening the service shows its editor; the apply-to-pending option is left untouched, yet
        // every open invoice must end at 60.0.
        click("Hospedagem")
        waitText("Aplicar às faturas pendentes")
        type("Valor por ciclo", "6000")
        click("Salvar serviço")
        waitText("Serviço atualizado")
        assertEquals(60.0, h.valorBase, 0.001)
        assertTrue(open().all { it.valor == 60.0 })

        // Both services carry a suspend button, so index 1 takes the second; the assertions below
        // show it is Hospedagem's.
        tap("Suspender serviço", index = 1)
        waitText("Serviço suspenso")
        assertTrue(h.suspenso)
        // Suspending removes the service's unpaid invoices, and reactivating regenerates six.
        assertTrue(open().isEmpty())
        tap("Reativar serviço")
        waitText("Serviço reativado — 6 faturas repostas")
        assertFalse(h.suspenso)
        assertEquals(6, open().size)
        // Site and Hospedagem both remain after the suspend and reactivate round trip.
        assertEquals(2, store.services.count { it.clientId == c.id })
    }

    /** Delete a service, then the client itself (after confirming), back on the list. */
    @Test
    fun deleteServiceAndClient() {
        val u = proUser()
        val (c, s) = seed(u, "Padaria Sol", today.plusDays(3))
        openClient("Padaria Sol")
        // The Site service row is matched by its cycle label, "Mensal ·".
        click("Mensal ·", substring = true)
        click("Excluir serviço")
        waitText("Serviço excluído")
        waitText("Nenhum serviço cadastrado.")
        assertTrue(store.services.none { it.id == s.id })
        // Deleting the only service also removes the client's pending invoices.
        assertTrue(pending(c).isEmpty())

        tap("Excluir cliente")
        // Deleting the client asks for confirmation; Excluir confirms it, and the list then shows
        // its empty state.
        click("Excluir")
        waitText("Cliente excluído")
        waitText("Nenhum cliente ainda")
        assertTrue(store.clients.none { it.id == c.id })
    }
}
