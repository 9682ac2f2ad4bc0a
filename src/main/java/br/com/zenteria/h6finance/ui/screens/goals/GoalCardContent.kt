/*
 * Renders the body of one savings-goal card: a progress ring with the name, amounts and status
 * text beside it, up to three recent deposits, then a row of action buttons. The function emits
 * several siblings without its own container, so the caller must place it in a vertically stacking
 * layout. The buttons never act directly; each writes the goal into one of three caller-owned
 * state holders, which the caller watches to open the matching dialog.
 */
package br.com.zenteria.h6finance.ui.screens.goals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Savings
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.Goal
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.percentText
import br.com.zenteria.h6finance.ui.components.ProgressRing
import br.com.zenteria.h6finance.ui.components.SoftButton
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.MoneyText

@Composable
internal fun GoalCardContent(
    goal: br.com.zenteria.h6finance.core.model.Goal,
    col: Color,
    palette: H6Colors,
    depositing: MutableState<br.com.zenteria.h6finance.core.model.Goal?>,
    editing: MutableState<br.com.zenteria.h6finance.core.model.Goal?>,
    deleting: MutableState<br.com.zenteria.h6finance.core.model.Goal?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The ring takes a 0..1 fraction, so the 0..100 percentage is divided by 100, e.g. 45.0
        // becomes 0.45f.
        ProgressRing(fraction = (goal.percentual / 100).toFloat(), size = 72.dp, stroke = 8.dp, brush = androidx.compose.ui.graphics.SolidColor(col)) { GoalRingLabel(goal, col) }
        Spacer(Modifier.width(14.dp))
        // The weight lets the text column take whatever width the fixed 72dp ring and 14dp gap
        // leave over.
        Column(Modifier.weight(1f)) {
            Text(goal.nome, style = MaterialTheme.typography.titleMedium, color = palette.text)
            Text("${Money.format(goal.valorAtual)} de ${Money.format(goal.valorAlvo)}", style = MoneyText.small, color = palette.text2)
            val faltaTxt = when {
                // A goal counts as done when it has a completion time or nothing is left to save,
                // so either signal alone shows the done message.
                goal.concluidaAt != null || goal.falta <= 0.0 -> "Meta concluída!"
                else -> "Faltam ${Money.format(goal.falta)} · ${percentText(goal.percentual)}"
            }
            // The colour checks only the remaining amount, so a goal marked done with money still
            // left keeps the goal colour.
            Text(faltaTxt, style = MaterialTheme.typography.labelMedium, color = if (goal.falta <= 0.0) palette.success else col, fontWeight = FontWeight.SemiBold)
            // The monthly hint shows only for a positive suggestion on a goal that still has money
            // left; otherwise the line is left out.
            goal.sugestaoMensal?.takeIf { it > 0 && goal.falta > 0 }?.let { m ->
                val prazo = goal.dataAlvo?.let { " até ${Dates.br(it)}" } ?: ""
                Text("Guarde ${Money.format(m)}/mês$prazo", style = MaterialTheme.typography.labelSmall, color = palette.text2)
            }
        }
    }
    if (goal.aportes.isNotEmpty()) {
        Spacer(Modifier.height(10.dp))
        // Only the first three deposits in list order are shown.
        goal.aportes.take(3).forEach { a ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Text("${Dates.br(a.data)}${a.nota?.let { " · $it" } ?: ""}", style = MaterialTheme.typography.labelSmall, color = palette.text2, modifier = Modifier.weight(1f))
                // Zero and positive values show in the success colour, and negatives in the danger
                // colour.
                Text(Money.formatSigned(a.valor), style = MaterialTheme.typography.labelMedium, color = if (a.valor >= 0) palette.success else palette.danger)
            }
        }
    }
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Setting the state to this goal is the only effect, and the caller reacts to the change.
        SoftButton("Aporte", { depositing.value = goal }, color = col, icon = Icons.Rounded.Savings, modifier = Modifier.weight(1f), height = 40.dp)
        SoftButton("Editar", { editing.value = goal }, icon = Icons.Rounded.Edit, modifier = Modifier.weight(1f), height = 40.dp)
        // The delete button has only an icon and no weight, so it keeps its own width while the
        // two weighted buttons share the rest equally.
        SoftButton("", { deleting.value = goal }, icon = Icons.Rounded.Delete, color = palette.danger, height = 40.dp)
    }
}

/** Percentual no centro do anel, na cor da meta. */
@Composable
private fun GoalRingLabel(goal: Goal, col: Color) {
    Text(percentText(goal.percentual), color = col, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
}
