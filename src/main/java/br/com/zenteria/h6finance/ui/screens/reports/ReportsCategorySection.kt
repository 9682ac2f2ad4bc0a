/*
 * Wraps the category card in a full-width GlassCard for a lazy list item and picks which category
 * list it displays.
 */
package br.com.zenteria.h6finance.ui.screens.reports

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import br.com.zenteria.h6finance.core.model.Reports
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.theme.H6Colors

@Composable
internal fun LazyItemScope.ReportsCategorySection(
    reports: Reports, catTipo: MutableIntState, c: H6Colors,
    selectedSlice: MutableState<Int?>,
) {
    // Index 0 picks the saida list and any other value picks entrada, matching the pill order
    // "Saídas", "Entradas". Because catTipo is read here, toggling recomposes this section with
    // the other list.
    val amountsCategory = if (catTipo.intValue == 0) reports.porCategoria.saida else reports.porCategoria.entrada
    GlassCard(Modifier.fillMaxWidth()) {
        ReportsCategoryCardContent(c, amountsCategory, catTipo, selectedSlice)
    }
}
