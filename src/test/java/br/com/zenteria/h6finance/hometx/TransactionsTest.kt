package br.com.zenteria.h6finance.hometx

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.stub.ClientRec
import br.com.zenteria.h6finance.stub.InvoiceRec
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The Transactions tab. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class TransactionsTest : HometxTest() {

    /**
     * "Total do mês" signals that the tab has loaded its month.
     */
    private fun openTab() {
        click("Lançamentos")
        waitText("Total do mês")
    }

    /** Month totals, status/category/tipo filters, another month, and the search over all months. */
    @Test
    fun browseFilterAndSearch() {
        start {
            tx("saida", "Aluguel", 1200.0, cat = "Moradia")
            tx("saida", "Feira", 200.0, status = "realizada", cat = "Mercado")
            tx("entrada", "Freela", 900.0, cat = "Serviços")
            // Placed three months back, so it appears only through the all-months search at the
            // end.
            tx("saida", "IPVA", 700.0, today.minusMonths(3))
        }
        openTab()
        waitText("Aluguel"); waitText("Feira")
        // Month expenses are 1200 + 200 = 1400. The entrada and the IPVA from another month are
        // not part of this total.
        waitText("R$ 1.400,00")
        // Feira is realizada, so the "Previstas" filter hides it.
        click("Previstas")
        waitText("Aluguel")
        assertFalse(shown("Feira"))
        click("Todas")
        click("Mercado")
        waitText("Feira")
        assertFalse(shown("Aluguel"))
        click("A receber")
        waitText("Freela")
        assertFalse(shown("Feira"))
        // No row is seeded for next month.
        tapDesc("Próximo mês")
        waitText("Sem lançamentos")

        tapDesc("Buscar")
        // The query is lowercase while the row is "IPVA", so the test expects the search to ignore
        // case.
        type("Buscar em todos os meses", "ipva")
        waitText("1 RESULTADO(S) EM TODOS OS MESES")
        waitText("IPVA")
    }

    /** Confirm with another date value, then back to previsto (planned value restored). */
    @Test
    fun confirmWithValueThenRevert() {
        start { tx("saida", "Condomínio", 500.0) }
        openTab()
        longPress("Condomínio")
        click("Confirmar pagamento")
        waitText("Valor efetivo")
        // The digits are read as cents, so "48000" becomes 480.00, matching the store check below.
        compose.onAllNodes(hasSetTextAction() and hasText("Valor efetivo")).onFirst().performTextReplacement("48000")
        click("Confirmar")
        waitText("Pagamento confirmado")
        until { rows("Condomínio").single().let { it.status == "realizada" && it.valor == 480.0 } }
        waitText("480,00", substring = true) // the list has reloaded

        longPress("Condomínio")
        click("Voltar para previsto")
        waitText("Voltou para previsto")
        // Reverting restores the planned 500, not the confirmed 480.
        until { rows("Condomínio").single().let { it.status == "prevista" && it.valor == 500.0 } }
    }

    /** Duplicate, then delete one with "Desfazer" bringing it back. */
    @Test
    fun duplicateThenDeleteWithUndo() {
        start { tx("saida", "Seguro", 300.0) }
        openTab()
        longPress("Seguro")
        click("Duplicar")
        waitText("Lançamento duplicado")
        until { rows("Seguro").size == 2 }

        longPress("Seguro")
        click("Excluir")
        waitText("Excluir lançamento?")
        click("Excluir")
        waitText("Lançamento excluído")
        // The row count drops to one and goes back to two after "Desfazer".
        until { rows("Seguro").size == 1 }
        click("Desfazer")
        until { rows("Seguro").size == 2 }
    }

    /** Deleting a series item asks the scope; "Este e os próximos" removes the later previstas too. */
    @Test
    fun deleteSeriesByScope() {
        // Two three-month series. Only the current month's occurrence of each is expected in the
        // tab.
        start { series("Plano de saúde", 400.0); series("Streaming", 30.0) }
        openTab()
        longPress("Streaming")
        click("Excluir")
        click("Apenas este")
        // "Apenas este" removes only the pressed occurrence and leaves the other two.
        until { rows("Streaming").size == 2 }
        longPress("Plano de saúde")
        click("Excluir")
        waitText("Excluir lançamento recorrente")
        click("Este e os próximos")
        waitText("Lançamentos excluídos")
        // All three rows are expected to go, so the pressed row is taken to be the earliest
        // occurrence and the later ones are the previstas that follow.
        until { rows("Plano de saúde").isEmpty() }
    }

    /** A Gestão row has no edit/confirm here and opens its client in Clients. */
    @Test
    fun gestaoItemOpensClient() {
        // A Pro client with one invoice, seeded straight into the store so the row comes from
        // client management rather than from a transaction.
        start(pro = true) {
            synchronized(store) {
                val c = ClientRec(store.nextId(), user.id, "Clínica Sorriso", "", "", "", "", today)
                store.clients += c
                store.invoices += InvoiceRec(store.nextId(), c.id, null, true, "Consultoria", today, 250.0, null)
            }
        }
        openTab()
        click("A receber")
        click("Clínica Sorriso")
        waitText("Este item vem da Gestão de Clientes. A baixa é feita lá.")
        // Rows from client management offer no editing in this tab.
        assertFalse(shown("Editar"))
        click("Abrir na Gestão de Clientes")
        waitText("Nenhum serviço cadastrado.")       // the client's detail screen
    }
}
