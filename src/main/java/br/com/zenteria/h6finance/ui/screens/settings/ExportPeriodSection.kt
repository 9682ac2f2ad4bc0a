/*
 * Shows a labelled row of chips for picking how many months to export. The choice is written into
 * the caller's MutableIntState, and the highlighted chip always follows that value.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.theme.H6Colors

@Composable
internal fun ColumnScope.ExportPeriodSection(c: H6Colors, months: MutableIntState) {
    Text("Período", color = c.text2, style = MaterialTheme.typography.labelLarge)
    Spacer(Modifier.height(8.dp))
    // The row wraps chips onto new lines when space runs out, keeping 8 dp gaps both across and
    // down.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A chip is selected only when the state equals its count exactly, so a value other than
        // 1, 3, 6 or 12 leaves no chip selected. Each click lambda is remembered per count.
        listOf(1 to "Mês atual", 3 to "3 meses", 6 to "6 meses", 12 to "12 meses")
            .forEach { (n, label) ->
                H6Chip(label, months.intValue == n, remember(n) { { months.intValue = n } })
            }
    }
}
