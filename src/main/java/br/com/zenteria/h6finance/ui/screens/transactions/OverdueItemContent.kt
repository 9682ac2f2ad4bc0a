/*
 * Renders a banner for transactions left overdue from earlier months, drawn from
 * data.atrasadasAntes. The count always shows, and an amount follows only when it is positive and
 * hidden is false. Which amount is shown depends on the current type filter, so the banner follows
 * filter changes through the filters state. A tinted rounded background and a history icon in the
 * danger color mark it as a warning.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.MonthData
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.theme.H6Colors

internal class OverdueItemContent(
    private val data: MonthData,
    private val colors: H6Colors,
    private val filters: State<TxFilters>,
    private val hidden: Boolean,
) {
    @Composable
    fun LazyItemScope.Content() {
        val month = data
        val fs = filters.value
        // Only tipo equal to "entrada" picks ent; any other value picks sai, so with tipo
        // "entrada" and ent 150 the amount is 150.
        val amt = if (fs.tipo == "entrada") month.atrasadasAntes.ent else month.atrasadasAntes.sai
        // Modifier order matters: clip runs before background so the tint stays inside the rounded
        // corners, and padding comes last so it insets the content inside the tint.
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(colors.danger.copy(alpha = 0.12f))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative; the text carries the meaning, so contentDescription is null.
            Icon(
                Icons.Rounded.History,
                contentDescription = null,
                tint = colors.danger,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            // With n = 3 and either amt 0 or hidden true, only the count text shows, with no
            // amount suffix.
            Text(
                "${month.atrasadasAntes.n} em atraso de meses anteriores" +
                    if (amt > 0 && !hidden) " · ${Money.format(amt)}" else "",
                color = colors.text, style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
