/*
 * Shared Compose building blocks for the app's screens: a full-screen branded backdrop, a
 * translucent card, a top bar with optional back and help buttons, a section header with an
 * optional text action, and a tappable list row. Each one reads its colours from H6Theme.colors
 * when composed, so a theme switch restyles them on the next recomposition. They hold no state of
 * their own. Callers nest them, for example H6TopBar places HelpButton when given onInfo, and
 * ListRow draws its icon through IconBubble.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.ui.theme.Brand
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme

/** Fundo da marca: cor de fundo do tema com brilhos suaves da aurora nos cantos. */
@Composable
fun BrandBackground(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val c = H6Theme.colors
    // The glow is stronger on dark themes. The purple layer uses 0.22 alpha on dark and 0.12 on
    // light. The blue layer uses 0.8 of that, which is 0.176 on dark and 0.096 on light.
    val glow = if (c.isDark) 0.22f else 0.12f
    // Backgrounds paint in modifier order: the solid theme colour first, then the purple glow
    // centred on the top-left origin, then the blue glow. Compose resolves an infinite centre to
    // the far edges, so the blue glow sits at the bottom-right corner. Both radii are 1400 pixels,
    // not dp, so the glow reaches differently across screen densities.
    Box(
        modifier
            .fillMaxSize()
            .background(c.bg)
            .background(
                Brush.radialGradient(
                    listOf(Brand.purple.copy(alpha = glow), Color.Transparent),
                    center = Offset.Zero,
                    radius = 1400f,
                ),
            )
            .background(
                Brush.radialGradient(
                    listOf(Brand.blue.copy(alpha = glow * 0.8f), Color.Transparent),
                    center = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
                    radius = 1400f,
                ),
            ),
    ) { content() }
}

/** Cartão "vidro": superfície translúcida com borda e cantos de [H6Radius.card]; clicável com [onClick]. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The surface alpha is 0.86 on dark themes and 0.94 on light ones, which lets the brand
    // background show through slightly.
    val c = H6Theme.colors
    // The caller's modifier comes first, so its size and outer spacing sit outside the rounded
    // clip. Clipping before the background and clickable keeps the fill and the ripple inside
    // H6Radius.card. Padding comes last, so the whole card, padding included, reacts to taps.
    Column(
        modifier
            .clip(H6Radius.card)
            .background(c.surface.copy(alpha = if (c.isDark) 0.86f else 0.94f))
            .border(1.dp, c.border, H6Radius.card)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(contentPadding),
        content = content,
    )
}

/** Barra de topo: voltar (opcional), título, ajuda (opcional) e ações à direita. */
@Composable
fun H6TopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    onInfo: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val c = H6Theme.colors
    // The 56dp minimum keeps the bar at a standard app-bar height even when the title is short.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a back button, a 16dp spacer stands in for it so the title still starts away
        // from the edge.
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Voltar", tint = c.text) }
        } else {
            Spacer(Modifier.width(16.dp))
        }
        // The weight gives the title all the width left over, which pushes the help button and the
        // actions to the right end. With a single line and an ellipsis, a long title can't wrap
        // and grow the bar.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = c.text,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The help button always comes before the caller's actions.
        if (onInfo != null) HelpButton(onClick = onInfo)
        actions()
    }
}

/** Botão "?" que abre o guia da tela. */
@Composable
fun HelpButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(Icons.Rounded.HelpOutline, "Ajuda", tint = H6Theme.colors.text2) }
}

/** Título de seção, com uma ação em texto à direita quando [actionLabel] e [onAction] vêm juntos. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val c = H6Theme.colors
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp)
            .padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f), color = c.text, style = MaterialTheme.typography.titleMedium)
        // Both arguments are needed: a label without a callback, or a callback without a label,
        // shows no button.
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction) { Text(actionLabel, color = c.primary, style = MaterialTheme.typography.labelLarge) }
        }
    }
}

/** Linha de lista clicável: ícone em bolha, título, texto à direita (opcional) e seta. */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector,
    tint: Color = H6Theme.colors.primary,
    trailing: String? = null,
    titleColor: Color = H6Theme.colors.text,
    onClick: () -> Unit,
) {
    val c = H6Theme.colors
    // The row is clipped to the chip shape before clickable, so the ripple has rounded corners.
    // Padding comes after clickable, so the padded area also takes taps.
    Row(
        modifier
            .fillMaxWidth()
            .clip(H6Radius.chip)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBubble(icon, tint, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        Text(title, modifier = Modifier.weight(1f), color = titleColor, style = MaterialTheme.typography.bodyLarge)
        if (trailing != null) {
            // The trailing text is capped at 170dp and kept to one ellipsized line, so the
            // weighted title keeps the rest of the width.
            Text(
                trailing,
                modifier = Modifier.widthIn(max = 170.dp),
                color = c.text2,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The chevron is decorative and has a null content description, so accessibility services
        // skip it.
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(20.dp), tint = c.text2)
    }
}
