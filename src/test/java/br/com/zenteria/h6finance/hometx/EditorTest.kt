package br.com.zenteria.h6finance.hometx

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.stub.AccountRec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The editor opened from the "+". */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class EditorTest : HometxTest() {

    private fun openNew() {
        tapDesc("Novo lançamento")
        waitText("Valor a pagar")
    }

    /** Checks, a description suggestion, an account and a note. */
    @Test
    fun addExpenseWithSuggestionAccountAndNote() {
        start(pro = true) {
            tx("saida", "Aluguel", 1500.0, today.minusMonths(1), status = "realizada", cat = "Moradia")
            synchronized(store) { store.accounts += AccountRec(store.nextId(), user.id, "Nubank", "corrente", "#8B5CF6", "wallet", 0.0, false, 0) }
        }
        openNew()
        click("Salvar")
        waitText("Informe o valor.")
        keys("12")
        click("Salvar")
        waitText("Informe a descrição.")
        tapDesc("Apagar"); tapDesc("Apagar")

        click("Aluguel")                          // Sugestões: description, category and last value
        waitText("R$ 1.500,00")
        click("Nubank")
        click("Adicionar observação")
        type("Observação", "débito automático")
        waitText("Já foi pago")
        click("Salvar")
        waitText("Lançamento salvo")
        until { rows("Aluguel").size == 2 }
        val t = rows("Aluguel").first { it.data == today }
        assertEquals(1500.0, t.valor, 0.001)
        assertEquals(catId("saida", "Moradia"), t.categoriaId)
        assertEquals("débito automático", t.notas)
        assertEquals("realizada", t.status)
        assertTrue(t.contaId != null)
    }

    /** A fixed monthly income (60 occurrences) and an expense split in 2 installments. */
    @Test
    fun fixedRecurringIncomeAndInstallments() {
        start()
        openNew()
        click("Receber")
        waitText("Valor a receber")
        waitText("Já foi recebido")
        keys("250000")
        type("Descrição", "Salário")
        click("Mensal")
        waitText("Mensal fixo por 60 ocorrências", substring = true)
        click("Salvar")
        until { rows("Salário").size == 60 }
        waitText("Lançamento salvo")
        waitGone("Lançamento salvo")   // the toast leaves the "+" free
        val sal = rows("Salário")
        assertTrue(sal.all { it.tipo == "entrada" && it.valor == 2500.0 && it.periodicidade == "mensal" })
        assertEquals(1, sal.map { it.recorrenciaId }.distinct().size)

        openNew()
        keys("300000")
        type("Descrição", "Notebook")
        click("Mensal")
        click("Parcelado")
        click("Valor total (dividir)")
        waitText("2x de R$ 1.500,00", substring = true)
        click("Salvar")
        until { rows("Notebook").size == 2 }
        assertEquals(listOf("1/2" to 1500.0, "2/2" to 1500.0), rows("Notebook").sortedBy { it.data }.map { it.parcelaInfo to it.valor })
    }

    /** "+ Nova" → "Criar" makes a category of the editor's tipo, and the editor selects it. */
    @Test
    @Config(qualifiers = "h2400dp") // height only: a width qualifier freezes text fields in dialogs (robolectric#8460)
    fun newCategoryFromTheEditor() {
        start()
        openNew()
        click("+ Nova")
        type("Nome da categoria", "Pets")
        click("Criar")
        until { store.categories.any { it.userId == user.id && it.tipo == "saida" && it.nome == "Pets" } }
        keys("50")
        type("Descrição", "Ração")
        click("Salvar")
        until { rows("Ração").singleOrNull()?.categoriaId == catId("saida", "Pets") }
    }

    /** Editing one occurrence of a series asks the scope; "Esta e todas as previstas seguintes" changes the later ones. */
    @Test
    fun editSeriesAsksScope() {
        start { series("Academia", 100.0) }
        click("Lançamentos")
        click("Academia")
        waitText("Editar lançamento")
        compose.onAllNodes(hasSetTextAction() and hasText("Academia")).onFirst().performTextReplacement("Academia Fit")
        click("Salvar alterações")
        waitText("Lançamento recorrente")
        click("Esta e todas as previstas seguintes")
        waitText("Lançamento atualizado")
        until { rows("Academia Fit").size == 3 }
    }

    /** The Free monthly limit answers 402 → warning and the paywall opens with the limit reason. */
    @Test
    fun freeLimitOpensPaywall() {
        start { repeat(30) { tx("saida", "Conta $it", 10.0) } }
        openNew()
        keys("1000")
        type("Descrição", "Extra")
        click("Salvar")
        waitText("Você atingiu o limite do plano Grátis")   // the paywall's title for the limit reason
        waitText("No Pro, contas a pagar e a receber não têm limite.")
        assertTrue(rows("Extra").isEmpty())
    }
}
