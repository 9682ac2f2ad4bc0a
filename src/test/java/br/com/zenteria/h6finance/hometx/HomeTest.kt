package br.com.zenteria.h6finance.hometx

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.core.util.Dates
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home: the month dashboard, month switch, swipe-to-confirm with undo, hidden values, totals → list. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class HomeTest : HometxTest() {

    /** Totals, flow and due items of the month; next month; the eye hides values and is kept. */
    @Test
    fun dashboardChangeMonthAndHideValues() {
        start {
            tx("entrada", "Salário", 3000.0, status = "realizada")
            tx("saida", "Aluguel", 1200.0)
            tx("saida", "Escola", 800.0, today.plusMonths(1).withDayOfMonth(10))
        }
        waitText("Saldo atual")
        waitText("R$ 3.000,00")
        waitText("Previsto: R$ 1.200,00")
        waitText("Fluxo do mês")
        waitText("Aluguel")

        tapDesc("Próximo mês")
        waitText(Dates.monthTitle(Dates.currentMonth().plusMonths(1)))
        waitText("Previsto: R$ 800,00")

        tapDesc("Ocultar valores")
        waitText("Previsto: R$ •••••")
        assertFalse(shown("R$ 800,00", substring = true))
        assertTrue(runBlocking { container.settings.current().hideValues })
    }

    /** Swipe right on a due item → confirm sheet → "Desfazer"; a section header opens the filtered list. */
    @Test
    fun swipeConfirmUndoAndJumpToFilteredList() {
        start {
            tx("saida", "Conta de luz", 150.0)
            tx("saida", "Internet", 99.9, today.minusDays(3))
        }
        waitText("Conta de luz")
        compose.onAllNodesWithText("Conta de luz").onFirst().performTouchInput { swipeRight() }
        waitText("Confirmar pagamento")
        click("Confirmar")
        waitText("Pagamento confirmado")
        until { rows("Conta de luz").single().status == "realizada" }
        click("Desfazer")
        until { rows("Conta de luz").single().status == "prevista" }

        click("Ver na lista")
        waitText("Somente atrasadas  ✕")
        waitText("Total do mês")
    }
}
