package br.com.zenteria.h6finance.tools

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.core.util.Dates
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Budgets of a month, from More › Orçamentos. */
@RunWith(AndroidJUnit4::class)
class BudgetsTest : ToolsTest() {

    private fun budgetsOf(userId: Long) = inStore { store.budgets.filter { it.userId == userId } }

    /** Set a limit for a category, see the month's use, edit it, look at the next month, delete it. */
    @Test
    fun setEditAndDeleteBudget() {
        val user = signedIn()
        addTx(user, "saida", "Feira", 400.0, Dates.today(), "Mercado", realizada = true)
        openTool("Orçamentos")
        waitText("Nenhum orçamento")
        click("Novo orçamento")
        waitText("Categoria de saída")
        // The sheet's own checks: a category and a limit above zero.
        compose.onNodeWithText("Salvar").assertIsNotEnabled()
        click("Mercado")
        compose.onNodeWithText("Salvar").assertIsNotEnabled()
        type("Limite mensal", "50000")
        compose.onNodeWithText("Salvar").assertIsEnabled().performClick()
        waitText("Orçamento salvo")
        waitGone("Categoria de saída")
        waitText("80%")
        waitText("R$ 400,00 de R$ 500,00")
        val mercado = inStore { store.categories.single { it.userId == user.id && it.nome == "Mercado" } }
        assertEquals(listOf(mercado.id to 500.0), budgetsOf(user.id).map { it.categoriaId to it.valorLimite })

        click("Mercado")
        waitText("Editar orçamento")
        type("Limite mensal", "100000")
        click("Salvar")
        waitGone("Editar orçamento")
        waitText("R$ 400,00 de R$ 1.000,00")
        assertEquals(listOf(1000.0), budgetsOf(user.id).map { it.valorLimite })

        // The limit is monthly: next month nothing is spent yet.
        compose.onNodeWithContentDescription("Próximo mês").performClick()
        waitText(Dates.monthTitle(Dates.currentMonth().plusMonths(1)))
        waitText("R$ 0,00 de R$ 1.000,00")

        // a delete the server refuses leaves the sheet open with its message
        val budget = inStore { store.budgets.single().also { store.budgets.clear() } }
        click("Mercado")
        click("Excluir orçamento")
        waitText("Orçamento não encontrado.")
        waitText("Editar orçamento")
        inStore { store.budgets += budget }
        click("Excluir orçamento")
        waitText("Removido")
        waitText("Nenhum orçamento")
        assertEquals(emptyList<Any>(), budgetsOf(user.id))
    }
}
