/*
 * Renders the whole timeline section of the client details list as one lazy item, with every row
 * built inside a single Column rather than as separate lazy items. Colors come from the passed
 * H6Colors, while text styles come from MaterialTheme, so palette and typography are resolved
 * separately.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.theme.H6Colors

/**
 * Item da lista de Detalhes com a Linha do tempo: os 30 primeiros
 * registros de auditoria do cliente, cada um com marcador, descrição
 * e data relativa.
 */
@Composable
internal fun LazyItemScope.TimelineItemContent(
    detail: ClientDetail,
    colors: H6Colors,
) {
    Column {
        SectionHeader("Linha do tempo")
        // take(30) keeps the existing order of auditoria, so which entries appear depends on how
        // that list is already sorted. Fewer than 30 entries are all shown, and an empty list
        // leaves only the header.
        detail.auditoria.take(30).forEach { entry ->
            Row(
                Modifier.padding(vertical = 6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The 5.dp top padding lowers the 8.dp dot so it lines up with the first line of
                // the description, because the row aligns its children to the top.
                Box(
                    Modifier
                        .padding(top = 5.dp)
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(colors.primary),
                )
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(
                        auditLabel(entry.tipo, entry.detalhe),
                        color = colors.text,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The date uses text2 and the smaller labelSmall style, so it reads as
                    // secondary to the description above it.
                    Text(
                        Dates.relative(entry.createdAt),
                        color = colors.text2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
