/*
 * Draws a category badge: a rounded square filled with the category colour at 16% opacity, with
 * the category icon centred in the full colour.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.ui.theme.hexColor

/** Quadrado arredondado com o ícone de uma categoria sobre a cor da categoria. */
@Composable
fun CategoryIcon(
    icon: String?,
    colorHex: String?,
    modifier: Modifier = Modifier,
    name: String? = null,
    size: Dp = 40.dp,
    fallbackColor: Color = Color(0xFF8B5CF6),
) {
    // Resolved once so the background and the icon share one colour; fallbackColor is handed to
    // hexColor together with the nullable hex string.
    val tint = hexColor(colorHex, fallbackColor)
    // Corner radius and icon size scale with size: at the default 40.dp the radius is 12.8.dp and
    // the icon 20.8.dp.
    Box(
        modifier = modifier
            .size(size)
            .background(tint.copy(alpha = 0.16f), RoundedCornerShape(size * 0.32f)),
        contentAlignment = Alignment.Center,
    ) {
        // name also serves as the accessibility label, so a null name leaves the icon unlabelled.
        Icon(
            CategoryIcons.forKey(icon, name),
            contentDescription = name,
            modifier = Modifier.size(size * 0.52f),
            tint = tint,
        )
    }
}
