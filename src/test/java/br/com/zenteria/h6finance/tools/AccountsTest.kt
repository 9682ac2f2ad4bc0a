/*
 * Drives the "Contas e carteiras" tool for a free user, who gets an unavailable notice, and for a
 * Pro user, who creates, archives and deletes an account. Each step on screen is checked against
 * the account record in the shared store, which is read under `inStore`.
 */
package br.com.zenteria.h6finance.tools

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Accounts and wallets, from More › Contas e carteiras. */
@RunWith(AndroidJUnit4::class)
class AccountsTest : ToolsTest() {

    /** Free plan: the screen says the feature is unavailable (the server answers 402 anyway). */
    @Test
    fun freeUserSeesUnavailable() {
        signedIn()
        openTool("Contas e carteiras")
        waitText("Indisponível")
        waitText("Contas e carteiras não estão disponíveis para esta conta.")
    }

    /** Pro: create an account, archive it by editing, then delete it. */
    @Test
    fun proUserCreatesArchivesAndDeletesAccount() {
        val user = signedIn(pro = true)
        openTool("Contas e carteiras")
        waitText("Nenhuma conta")
        click("Nova conta")
        waitText("Saldo inicial")
        type("Nome (ex.: Nubank, Carteira)", "Nubank")
        click("Poupança")
        // The amount field takes digits as cents: "150000" shows as R$ 1.500,00 and is stored as
        // 1500.0.
        type("Saldo inicial", "150000")
        compose.onNodeWithText("Salvar").performScrollTo().performClick()
        waitGone("Saldo inicial")
        waitText("R$ 1.500,00")
        val acc = inStore { store.accounts.single { it.userId == user.id } }
        // "poupanca" comes from the Poupança chip; colour and icon were not picked, so these are
        // what the form sends by default.
        assertEquals(listOf("Nubank", "poupanca", "#3B82F6", "bank"), listOf(acc.nome, acc.tipo, acc.cor, acc.icone))
        assertEquals(1500.0, acc.saldoInicial, 0.001)

        click("Nubank")
        waitText("Editar conta")
        // `onNode` needs exactly one toggleable node: the archive switch, which starts off.
        compose.onNode(isToggleable()).performScrollTo().assertIsOff().performClick()
        compose.onNodeWithText("Salvar").performScrollTo().performClick()
        waitText("Poupanca · arquivada")
        // `acc` is the store's record, so the archive flag changed on it.
        assertTrue(inStore { acc.arquivada })

        click("Nubank")
        compose.onNodeWithText("Excluir conta").performScrollTo().performClick()
        waitText("Excluir conta?")
        click("Excluir")
        waitText("Nenhuma conta")
        // Polls because the delete reaches the store after the list already shows "Nenhuma conta".
        waitStore { store.accounts.none { it.userId == user.id } }
    }
}
