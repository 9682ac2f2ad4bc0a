/*
 * Drives the Calendário tool: a bill due this month and an income due next month are seeded, then
 * the test checks the grid's day cells, the items listed under a chosen day, an empty day's
 * message and the switch to the next month. Day cells are found through their content
 * descriptions.
 */
package br.com.zenteria.h6finance.tools

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.core.util.Dates
import org.junit.Test
import org.junit.runner.RunWith

/** Calendar, from More › Calendário. */
@RunWith(AndroidJUnit4::class)
class CalendarTest : ToolsTest() {

    /**
     * Matches by substring because a cell's full description also carries its amounts.
     */
    private fun day(d: java.time.LocalDate) =
        compose.onNode(hasContentDescription(Dates.weekdayDay(d), substring = true))

    /** The month grid marks due days; a day lists its items, an empty day says so; the month changes. */
    @Test
    fun monthGridDaysAndMonthChange() {
        val user = signedIn()
        val month = Dates.currentMonth()
        // Moves to the 11th when today is the 10th, so the due day never falls on today.
        val due = month.atDay(if (Dates.today().dayOfMonth == 10) 11 else 10)
        // The same rule keeps the empty day off today: the 21st when today is the 20th.
        val empty = month.atDay(if (Dates.today().dayOfMonth == 20) 21 else 20)
        val next = month.plusMonths(1).atDay(5)
        addTx(user, "saida", "Conta de luz", 180.0, due, "Moradia", realizada = false)
        addTx(user, "entrada", "Freela", 900.0, next, "Serviços", realizada = false)
        openTool("Calendário")
        waitText(Dates.monthTitle(month))
        waitText("A pagar")

        // The due day's cell carries its amount to pay.
        compose.onNode(hasContentDescription(Dates.weekdayDay(due) + ", a pagar R$ 180,00")).performClick()
        scrollTo("Conta de luz")
        // Scrolls back up because reaching the day's items moved the month title out of view.
        scrollTo(Dates.monthTitle(month), up = true)
        day(empty).performClick()
        scrollTo("Nenhum vencimento neste dia")

        scrollTo(Dates.monthTitle(month), up = true)
        compose.onNodeWithContentDescription("Próximo mês").performClick()
        waitText(Dates.monthTitle(month.plusMonths(1)))
        // Polls until next month's data has loaded and the 5th carries R$ 900,00 to receive.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription(Dates.weekdayDay(next) + ", a receber R$ 900,00")).fetchSemanticsNodes().isNotEmpty()
        }
        day(next).performClick()
        scrollTo("Freela")
    }
}
