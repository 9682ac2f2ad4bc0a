package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.model.Category

/**
 * Chip row for category filtering, with the "all categories" chip always first.
 */
@Composable
fun CategoryRowItem(
    f: State<TxFilters>,
    vm: TransactionsViewModel,
    accent: Long,
    cats: List<Category>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        item {
            AllCategoriesChip(vm, accent, f)
        }
        // Keyed by category id so chips keep their state when the list changes; ids must be
        // unique.
        items(cats, key = { it.id }) { cat ->
            CategoryItem(cat, vm, f, accent)
        }
    }
}
