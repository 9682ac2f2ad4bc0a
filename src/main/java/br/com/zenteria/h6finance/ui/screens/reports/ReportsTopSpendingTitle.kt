/*
 * Shows the "Maiores gastos" heading as a lazy list item, in the theme's text color with the
 * titleMedium style.
 */
package br.com.zenteria.h6finance.ui.screens.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import br.com.zenteria.h6finance.ui.theme.H6Colors

@Composable
internal fun LazyItemScope.ReportsTopSpendingTitle(c: H6Colors) {
    Text("Maiores gastos", color = c.text, style = MaterialTheme.typography.titleMedium)
}
