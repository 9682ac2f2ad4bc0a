/*
 * Renders a horizontally scrolling row of chips spaced 6 dp apart: one item from AllCategoriesChip
 * first, then one CategoryItemContent item per category, all sharing the filter state and view
 * model.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.model.Category

@Composable
fun CategoryRowItem(
    f: State<TxFilters>,
    vm: TransactionsViewModel,
    accent: Color,
    cats: List<Category>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        item {
            with(AllCategoriesChip(vm, accent, f)) { Content() }
        }
        // Keys come from category ids so each chip keeps its identity when the list changes;
        // duplicate ids make LazyRow throw.
        items(cats.size, key = { cats[it].id }) { i ->
            with(CategoryItemContent(cats, vm, f, accent)) { Content(i) }
        }
    }
}
