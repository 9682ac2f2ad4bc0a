/*
 * Click handler for one category chip that toggles the filter between that category and none.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.runtime.State

import br.com.zenteria.h6finance.core.model.Category

internal class CategoryFilterClick(
    private val model: TransactionsViewModel,
    private val category: Category,
    private val filters: State<TxFilters>,
) : (() -> Unit) {
    override fun invoke() {
        // Reads filters at click time, so tapping the already selected category clears it.
        model.setCategoria(if (filters.value.categoriaId == category.id) null else category.id)
    }
}
