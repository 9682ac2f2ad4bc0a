/*
 * Renders the chip that clears the category filter: it shows as selected while no category is
 * chosen, and tapping it sets the category to null.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import br.com.zenteria.h6finance.ui.components.H6Chip

internal class AllCategoriesChip(
    private val model: TransactionsViewModel,
    private val accent: Color,
    private val filters: State<TxFilters>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val fs = filters.value
        // The click lambda is remembered per model, so recompositions reuse one callback instance.
        H6Chip(
            label = "Todas",
            selected = fs.categoriaId == null,
            onClick = remember(model) { { model.setCategoria(null) } },
            color = accent,
        )
    }
}
