/*
 * Drives the Categorias tool: the list switches between expense and income types, a new income
 * category is created with a chosen colour and icon and then deleted, and editing an existing one
 * only shows a coming-soon message. Results on screen are checked against the category records in
 * the shared store.
 */
package br.com.zenteria.h6finance.tools

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Categories, from More › Categorias. */
@RunWith(AndroidJUnit4::class)
class CategoriesTest : ToolsTest() {

    /** The list by type; a new entrada category with its colour and icon; deleting it. */
    @Test
    fun listCreateAndDeleteCategory() {
        val user = signedIn()
        openTool("Categorias")
        waitText("Moradia")
        // Expenses are listed first, so Moradia shows and the income category Salário is absent
        // until "Entradas" is picked.
        compose.onNodeWithText("Salário").assertDoesNotExist()
        click("Entradas")
        waitText("Salário")
        compose.onNodeWithText("Moradia").assertDoesNotExist()

        // With "Entradas" selected, "+" opens the new-category sheet for income, as the next title
        // confirms.
        click("+")
        waitText("Nova categoria de entrada")
        // The sheet's own check: no name, no save.
        compose.onNodeWithText("Salvar").assertIsNotEnabled()
        type("Nome", "Freelas")
        // Swatches and icons have no text; they are picked by content description.
        compose.onNodeWithContentDescription("Cor #EF4444").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Ícone star").performScrollTo().performClick()
        compose.onNodeWithText("Salvar").performScrollTo().assertIsEnabled().performClick()
        waitText("Categoria criada")
        waitGone("Nova categoria de entrada")
        waitText("Freelas")
        val created = inStore { store.categories.single { it.userId == user.id && it.nome == "Freelas" } }
        // The type comes from the selected tab; colour and icon from the two picks above.
        assertEquals(listOf("entrada", "#EF4444", "star"), listOf(created.tipo, created.cor, created.icone))

        // Targets the "Excluir" button inside the Freelas row only, since each row has one.
        compose.onNode(hasContentDescription("Excluir") and hasAnyAncestor(hasText("Freelas"))).performClick()
        waitText("Excluir categoria?")
        click("Excluir")
        waitText("Categoria excluída")
        waitStore { store.categories.none { it.userId == user.id && it.nome == "Freelas" } }
        // Checks the store before the screen, as the row may leave only after the list reloads.
        waitGone("Freelas")
    }

    /** Editing opens the sheet with the category, and saving only says the feature is coming. */
    @Test
    fun editingIsNotYetAvailable() {
        val user = signedIn()
        openTool("Categorias")
        click("Moradia")
        waitText("Editar categoria de saída")
        type("Nome", "Casa")
        click("Salvar")
        waitText("Edição de categorias estará disponível em breve")
        // Still exactly one Moradia in the store, so the rename to Casa was not sent.
        assertEquals(1, inStore { store.categories.count { it.userId == user.id && it.nome == "Moradia" } })
    }
}
