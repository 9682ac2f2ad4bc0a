/*
 * Renders the body of the "Por categoria" card. It shows a segmented toggle between outflows and
 * inflows, then either an empty-period message or a donut chart with a legend of category rows.
 * The caller owns two states: catTipo holds the toggle index, and selectedSlice holds the
 * highlighted slice index, or null when none is highlighted. The chart and the legend both read
 * selectedSlice, so tapping a slice highlights it and narrows the legend to the same row.
 */
package br.com.zenteria.h6finance.ui.screens.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.CategoryAmount
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.percentText
import br.com.zenteria.h6finance.ui.components.DonutChart
import br.com.zenteria.h6finance.ui.components.PillSegmented
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.MoneyText
import br.com.zenteria.h6finance.ui.theme.hexColor

@Composable
internal fun ColumnScope.ReportsCategoryCardContent(
    c: H6Colors, amounts: List<CategoryAmount>, catTipo: MutableIntState,
    selectedSlice: MutableState<Int?>,
) {
    Text("Por categoria", color = c.text, style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(8.dp))
    // Switching type also resets the selection. Otherwise an index picked in one list would
    // highlight, or filter to, an unrelated row of the other list.
    PillSegmented(listOf("Saídas", "Entradas"), catTipo.intValue,
        onSelect = { catTipo.intValue = it; selectedSlice.value = null },
        colors = listOf(c.pagar, c.receber),
        height = 36.dp)
    Spacer(Modifier.height(12.dp))
    if (amounts.isEmpty()) {
        Text("Sem lançamentos no período.", color = c.text2, style = MaterialTheme.typography.bodyMedium)
    } else {
        // Colors are mapped once, so a chart slice and its legend dot share the color at the same
        // index. c.primary is passed to hexColor as the fallback color.
        val colors = amounts.map { hexColor(it.cor, c.primary) }
        DonutChart(amounts.map { it.valor }, colors,
            Modifier.align(Alignment.CenterHorizontally),
            selected = selectedSlice.value,
            onSelect = { selectedSlice.value = it },
            centerContent = { DonutCenterContent(selectedSlice, amounts, c) })
        Spacer(Modifier.height(12.dp))
        // Row i lines up with slice i because both the chart and this loop iterate the same
        // amounts list in the same order.
        amounts.forEachIndexed { i, a ->
            // While a slice is selected, only its row is listed
            if (selectedSlice.value != null && selectedSlice.value != i) return@forEachIndexed
            Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(10.dp).clip(CircleShape).background(colors[i]))
                Spacer(Modifier.width(8.dp))
                Text(a.nome, modifier = Modifier.weight(1f), color = c.text,
                    style = MaterialTheme.typography.bodyMedium)
                Text(percentText(a.percentual), color = c.text2,
                    style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.width(10.dp))
                Text(Money.format(a.valor), color = c.text, style = MoneyText.small)
            }
        }
    }
}
