/*
 * Draws a group header row with the group label on the left, filling the remaining width, and the
 * summed value of the group's transactions on the right.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.theme.H6Colors

@Composable
fun TransactionGroupItem(
    label: String,
    colors: H6Colors,
    hidden: Boolean,
    list: List<Transaction>,
) {
    Row(
        Modifier.padding(top = 10.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the exact label "Atrasado" gets the danger color; any other label, including
        // different casing, uses text2.
        Text(
            label,
            style = MaterialTheme.typography.labelLarge,
            color = if (label == "Atrasado") colors.danger else colors.text2,
            modifier = Modifier.weight(1f)
        )
        // Group total is blanked while values are hidden
        Text(
            if (hidden) "" else Money.format(list.sumOf {
                // Values are summed as Double, so an empty group totals 0.0 instead of leaving the
                // amount out.
                it.valor
            }),
            style = MaterialTheme.typography.labelMedium,
            color = colors.text2
        )
    }
}
