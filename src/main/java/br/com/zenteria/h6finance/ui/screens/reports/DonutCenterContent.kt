/*
 * Shows the selected category's name and formatted value in the middle of a donut chart, or the
 * label "Total" with the sum of all values when nothing is selected. The selection index comes
 * from shared state, so changing it elsewhere updates this text.
 */
package br.com.zenteria.h6finance.ui.screens.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

import br.com.zenteria.h6finance.core.model.CategoryAmount
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.MoneyText

// Center of the donut chart: the selected slice's name and value, or the overall total.
@Composable
internal fun BoxScope.DonutCenterContent(
    selectedSlice: MutableState<Int?>,
    list: List<CategoryAmount>,
    c: H6Colors,
) {
    val idx = selectedSlice.value
    // An out-of-range index, such as 5 with three items, gives null through getOrNull, so the
    // total appears instead of a crash.
    val s   = idx?.let { list.getOrNull(it) }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text  = s?.nome ?: "Total",
            color = c.text2,
            style = MaterialTheme.typography.labelMedium,
        )
        // With no slice, values 10 and 25 sum to 35; an empty list sums to zero.
        Text(
            text  = Money.format(s?.valor ?: list.sumOf { it.valor }),
            color = c.text,
            style = MoneyText.small.copy(fontWeight = FontWeight.Bold),
        )
    }
}
