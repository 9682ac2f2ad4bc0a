/*
 * Draws the horizontal row of status filter chips above the clients list. Each chip pairs a status
 * key with a label and is highlighted when its key equals status.value. Clicks report the key
 * through vm.setStatus. Counts in the labels come from the loaded response's resumo.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.zenteria.h6finance.core.model.ClientsResponse
import br.com.zenteria.h6finance.ui.components.H6Text
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.theme.H6Colors

@Composable
internal fun LazyItemScope.ClientsFiltersItem(
    list: State<Loadable<ClientsResponse>>,
    status: State<String>,
    vm: ClientsViewModel,
    c: H6Colors,
) {
    LazyRow(
        modifier = Modifier.guideTarget("cl.filters"),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val r = list.value.data?.resumo
        // Each pair is (status key, label). The key is what setStatus receives and what
        // status.value is compared against. "em_dia" never shows a count.
        val opts = listOf(
            "todos" to "Todos${if (r != null) " (${r.total})" else ""}",
            "em_dia" to "Em dia",
            "atrasado" to "Atrasados${if (r != null) " (${r.atrasados})" else ""}",
            "suspenso" to "Suspensos${if (r != null) " (${r.suspensos})" else ""}",
        )
        items(opts) { (v, l) ->
            val sel = status.value == v
            // The selected chip gets the card fill and a line border. Unselected chips stay
            // transparent with a line2 border.
            Box(
                Modifier
                    .clip(RoundedCornerShape(100.dp))
                    .background(if (sel) c.card else Color.Transparent)
                    .border(1.dp, if (sel) c.line else c.line2, RoundedCornerShape(100.dp))
                    .clickable { vm.setStatus(v) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // The text is fg when selected and muted otherwise.
                H6Text(l, 13.sp, if (sel) c.fg else c.muted, FontWeight.SemiBold)
            }
        }
    }
}
