/*
 * Renders the category chip at a list position, selected while the filter's category id matches
 * it, with taps routed to CategoryFilterClick to toggle that category.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import br.com.zenteria.h6finance.core.model.Category
import br.com.zenteria.h6finance.ui.components.H6Chip

class CategoryItemContent(
    private val items: List<Category>,
    private val model: TransactionsViewModel,
    private val filters: State<TxFilters>,
    private val accent: Color,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val cat = items[index]
        // Reading filters.value here makes the chip recompose when the filter changes.
        val fs = filters.value
        // The handler is rebuilt only when model, cat or filters change.
        H6Chip(
            label = cat.nome,
            selected = fs.categoriaId == cat.id,
            onClick = remember(model, cat, filters) { CategoryFilterClick(model, cat, filters) },
            color = accent,
        )
    }
}
