/*
 * Drives the Metas tool: one test creates a goal and then edits its name and target; the other
 * seeds a goal, deposits into it, withdraws from it and deletes it. Amounts are typed as cents,
 * and each step is checked on screen and against the `GoalRec` held in the shared store.
 */
package br.com.zenteria.h6finance.tools

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.stub.GoalRec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Goals, from More › Metas. */
@RunWith(AndroidJUnit4::class)
class GoalsTest : ToolsTest() {

    /** Create a goal, then edit its name and target. */
    @Test
    fun createAndEditGoal() {
        val user = signedIn()
        openTool("Metas")
        waitText("Nenhuma meta")
        click("Nova meta")
        waitText("Valor alvo")
        // Save stays disabled while name and target are empty.
        compose.onNodeWithText("Salvar").performScrollTo().assertIsNotEnabled()
        type("Nome", "Viagem")
        // Typed as cents: "300000" shows as R$ 3.000,00 and is stored as 3000.0.
        type("Valor alvo", "300000")
        compose.onNodeWithText("Salvar").performScrollTo().performClick()
        waitText("Meta salva")
        waitGone("Valor alvo")
        waitText("R$ 0,00 de R$ 3.000,00")
        val goal = inStore { store.goals.single { it.userId == user.id } }
        assertEquals("Viagem" to 3000.0, goal.nome to goal.valorAlvo)
        // No target date was chosen, so `dataAlvo` stays null.
        assertNull(goal.dataAlvo)

        click("Editar")
        waitText("Editar meta")
        type("Nome", "Viagem à praia")
        type("Valor alvo", "250000")
        compose.onNodeWithText("Salvar").performScrollTo().performClick()
        waitText("Viagem à praia")
        waitText("R$ 0,00 de R$ 2.500,00")
        // `goal` is the same store record, changed in place by the edit.
        assertEquals("Viagem à praia" to 2500.0, inStore { goal.nome to goal.valorAlvo })
    }

    /** Put money in, take some out, then delete the goal. */
    @Test
    fun depositWithdrawAndDeleteGoal() {
        val user = signedIn()
        // Seeded straight into the store with a target of 1000.0 and no deposits, so the screen
        // opens with one goal.
        val goal = inStore { GoalRec(store.nextId(), user.id, "Reserva", 1000.0, "#10B981", "piggy-bank", null).also { store.goals += it } }
        openTool("Metas")
        click("Aporte")
        waitText("Aporte em Reserva")
        type("Valor", "50000")
        type("Nota (opcional)", "13º")
        click("Confirmar")
        waitText("Aporte registrado")
        waitText("R$ 500,00 de R$ 1.000,00")

        click("Aporte")
        // "Retirar" switches the same sheet from deposit to withdrawal.
        click("Retirar")
        // 20000 cents is R$ 200,00, so the R$ 500,00 saved drops to R$ 300,00.
        type("Valor", "20000")
        click("Confirmar")
        waitText("Retirada registrada")
        waitText("R$ 300,00 de R$ 1.000,00")
        // The withdrawal is stored as a negative entry with no note.
        assertEquals(listOf(500.0 to "13º", -200.0 to null), inStore { goal.aportes.map { it.valor to it.nota } })

        // The card's trash button has no label.
        compose.onNode(hasClickAction() and hasText("")).performClick()
        waitText("Excluir meta?")
        click("Excluir")
        waitText("Meta excluída")
        waitText("Nenhuma meta")
        // Counts the store's goals for this user to confirm the deletion reached the server.
        assertEquals(0, inStore { store.goals.count { it.userId == user.id } })
    }
}
