package br.com.zenteria.h6finance.tools

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.core.util.Dates
import org.junit.Test
import org.junit.runner.RunWith

/** Reports, from More › Relatórios. */
@RunWith(AndroidJUnit4::class)
class ReportsTest : ToolsTest() {

    /** Free plan: the 3-month view from the server's figures; 6 and 12 months lead to the paywall. */
    @Test
    fun freeUserSeesThreeMonthsAndLockedChips() {
        val user = signedIn()
        val today = Dates.today()
        addTx(user, "saida", "Aluguel", 1200.0, today, "Moradia", realizada = true)
        addTx(user, "entrada", "Salário do mês", 5000.0, today, "Salário", realizada = true)
        addTx(user, "saida", "Compras", 800.0, today.minusMonths(1), "Mercado", realizada = true)
        openTool("Relatórios")
        waitText("Por mês")
        // By category: expenses first, then income through the type switch.
        scrollTo("Por categoria")
        waitText("Moradia")
        waitText("Mercado")
        compose.onNode(hasText("Entradas") and hasClickAction()).performClick()
        waitText("Salário")
        scrollTo("Comparativo com o mês anterior")
        waitText("R$ 1.200,00")
        waitText("▲ 50%")
        scrollTo("Maiores gastos")
        scrollTo("Compras")
        scrollTo("Totais por mês")
        waitText(Dates.monthLabel(Dates.monthKey(Dates.currentMonth().minusMonths(2))))
        waitText("R$ 5.000,00")

        click("6 meses")
        waitText("Relatórios avançados são Pro")
    }

    /** Pro: the 12-month window loads and lists a month the free window leaves out. */
    @Test
    fun proUserSeesTwelveMonths() {
        signedIn(pro = true)
        openTool("Relatórios")
        waitText("Por mês")
        val old = Dates.monthLabel(Dates.monthKey(Dates.currentMonth().minusMonths(11)))
        click("12 meses")
        scrollTo("Totais por mês")
        waitText(old)
    }
}
