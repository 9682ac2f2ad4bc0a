package br.com.zenteria.h6finance.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.zenteria.h6finance.core.util.initials
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText

/** Ícone sobre um quadrado arredondado com a própria cor em 16% (como o [CategoryIcon]). */
@Composable
fun IconBubble(icon: ImageVector, tint: Color, size: Dp = 40.dp) {
    Box(
        Modifier
            .size(size)
            .background(tint.copy(alpha = 0.16f), RoundedCornerShape(size * 0.32f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(size * 0.52f), tint = tint)
    }
}

/** Etiqueta curta de status na cor [tint]. */
@Composable
fun StatusPill(text: String, tint: Color) {
    Text(
        text,
        modifier = Modifier
            .clip(H6Radius.pill)
            .background(tint.copy(alpha = 0.14f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = tint,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/** Círculo com as iniciais do nome sobre o gradiente fixo desse nome. */
@Composable
fun InitialsAvatar(name: String, size: Dp = 44.dp) {
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .background(H6Gradients.avatar(name)),
        contentAlignment = Alignment.Center,
    ) {
        Text(initials(name), color = Color.White, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.36f).sp)
    }
}

/** Selo "PRO" no gradiente da marca. */
@Composable
fun ProBadge(modifier: Modifier = Modifier) {
    Text(
        "PRO",
        modifier = modifier
            .clip(H6Radius.pill)
            .background(H6Gradients.aurora)
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.ExtraBold,
    )
}

/** Bolinha de cor + rótulo, para legendas de gráficos. */
@Composable
fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Spacer(Modifier.width(6.dp))
        Text(label, color = H6Theme.colors.text2, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun H6Text(text: String, size: TextUnit, color: Color, weight: FontWeight) {
    Text(text, color = color, fontSize = size, fontWeight = weight, maxLines = 1)
}

/** Indicador: rótulo (com ícone opcional) e valor na cor [color]. */
@Composable
fun KpiTile(label: String, value: String, color: Color, modifier: Modifier = Modifier, icon: ImageVector? = null) {
    val c = H6Theme.colors
    Column(
        modifier
            .clip(H6Radius.chip)
            .background(c.surface)
            .border(1.dp, c.border, H6Radius.chip)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Icon(icon, null, Modifier.size(16.dp), tint = color)
                Spacer(Modifier.width(6.dp))
            }
            Text(label, color = c.text2, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(4.dp))
        Text(value, color = color, style = MoneyText.row, maxLines = 1)
    }
}
