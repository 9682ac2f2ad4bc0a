/*
 * Provides themed Compose buttons and two Canvas-drawn brand logos. GradientButton and SoftButton
 * are generic actions with an optional leading icon. SocialButton picks its colours from the
 * provider and the theme's dark flag, then draws AppleLogo or GoogleLogo beside its label. Every
 * button clips and borders to the same H6Radius.field shape. Only GradientButton keeps interaction
 * state, which drives its press-scale animation.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme

/** Botão primário com gradiente, esmaecimento ao desabilitar e estado de carregando com spinner. */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    brush: Brush = H6Gradients.aurora,
    icon: ImageVector? = null,
    height: Dp = 54.dp,
) {
    // Remembered so the same source survives recomposition. It is passed to clickable, so its
    // press events drive the scale below.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // The button animates to 0.97 only while pressed and enabled. Because clickable is disabled
    // while loading, no press is reported then and the scale stays at 1.
    val scale by animateFloatAsState(if (pressed && enabled) 0.97f else 1f, label = "btnScale")

    // Scale comes first in the chain, so the clipped gradient and its content shrink together.
    // Indication is null, so the scale is the only press feedback. Clicks are blocked while
    // disabled or loading, which stops onClick from firing again while the spinner shows.
    Box(
        modifier = modifier
            .scale(scale)
            .height(height)
            .clip(H6Radius.field)
            .background(brush)
            .alpha(if (enabled) 1f else 0.5f)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled && !loading,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, the spinner replaces both the icon and the label. The fixed height keeps
        // the button from changing height when it switches.
        if (loading) {
            CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.5.dp)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                // The icon is decorative, with no content description, so the text alone carries
                // the meaning.
                if (icon != null) {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
                    Spacer(Modifier.width(8.dp))
                }
                Text(text, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/** Botão secundário discreto com superfície sutil e borda. */
@Composable
fun SoftButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    color: Color = H6Theme.colors.text,
    height: Dp = 50.dp,
) {
    val c = H6Theme.colors
    // This button uses clickable's default indication rather than a scale effect. When disabled it
    // fades to half opacity and ignores taps. It has no loading state.
    Row(
        modifier = modifier
            .height(height)
            .clip(H6Radius.field)
            .background(c.surface2)
            .border(1.dp, c.border, H6Radius.field)
            .alpha(if (enabled) 1f else 0.5f)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The icon uses the same tint as the label, so a custom color changes both.
            Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = color)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, color = color, style = MaterialTheme.typography.titleSmall)
    }
}

/** Botão de login social (Apple / Google) com o logo desenhado em código. */
@Composable
fun SocialButton(
    provider: SocialProvider,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
) {
    val c = H6Theme.colors
    val dark = c.isDark
    // Apple's colours invert with the theme: in dark mode the background is white and the text
    // black, and in light mode the reverse. Google follows the theme's surface and text colours.
    val bg = when (provider) {
        SocialProvider.APPLE -> if (dark) Color.White else Color.Black
        SocialProvider.GOOGLE -> c.surface
    }
    val fg = when (provider) {
        SocialProvider.APPLE -> if (dark) Color.Black else Color.White
        SocialProvider.GOOGLE -> c.text
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(H6Radius.field)
            .background(bg)
            .border(1.dp, if (provider == SocialProvider.GOOGLE) c.border else Color.Transparent, H6Radius.field)
            .clickable(enabled = !loading, role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner uses the foreground colour so it contrasts with either background. Clicks
        // are disabled while it shows.
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = fg, strokeWidth = 2.dp)
        } else {
            when (provider) {
                SocialProvider.APPLE -> AppleLogo(color = fg, modifier = Modifier.size(20.dp))
                SocialProvider.GOOGLE -> GoogleLogo(modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(10.dp))
            Text(text, color = fg, style = MaterialTheme.typography.titleSmall)
        }
    }
}

/** Logo da Apple simplificado em path vetorial. */
@Composable
fun AppleLogo(color: Color, modifier: Modifier = Modifier) {
    // Every coordinate is a fraction of the canvas width and height, so the logo scales with the
    // size it is given. For a 40px square, the body starts at (20, 12).
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // The body is one closed path that starts and ends at (0.5w, 0.30h). Each cubic's last
        // point is the start of the next, so the outline is continuous.
        val body = Path().apply {
            moveTo(w * 0.5f, h * 0.30f)
            cubicTo(w * 0.40f, h * 0.24f, w * 0.12f, h * 0.24f, w * 0.10f, h * 0.52f)
            cubicTo(w * 0.08f, h * 0.76f, w * 0.26f, h * 1.00f, w * 0.38f, h * 0.98f)
            cubicTo(w * 0.45f, h * 0.97f, w * 0.47f, h * 0.94f, w * 0.50f, h * 0.94f)
            cubicTo(w * 0.53f, h * 0.94f, w * 0.55f, h * 0.97f, w * 0.62f, h * 0.98f)
            cubicTo(w * 0.72f, h * 1.00f, w * 0.84f, h * 0.84f, w * 0.90f, h * 0.70f)
            cubicTo(w * 0.76f, h * 0.63f, w * 0.72f, h * 0.44f, w * 0.85f, h * 0.35f)
            cubicTo(w * 0.77f, h * 0.24f, w * 0.60f, h * 0.24f, w * 0.50f, h * 0.30f)
            close()
        }
        drawPath(body, color = color)
        // The leaf is a separate filled shape between 0.24h and the top edge. It sits above the
        // body, whose highest point is at 0.30h.
        val leaf = Path().apply {
            moveTo(w * 0.5f, h * 0.24f)
            cubicTo(w * 0.49f, h * 0.12f, w * 0.58f, h * 0.02f, w * 0.68f, h * 0.00f)
            cubicTo(w * 0.69f, h * 0.12f, w * 0.60f, h * 0.23f, w * 0.5f, h * 0.24f)
            close()
        }
        drawPath(leaf, color = color)
    }
}

/** Logo "G" do Google em arcos de cor. */
@Composable
fun GoogleLogo(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // The stroke is 20% of the width, and arcs are inset by half a stroke so the stroke stays
        // inside the canvas. For a 50px canvas, the stroke is 10px, the inset 5px and the arc box
        // 40×40.
        val stroke = size.width * 0.2f
        val r = Size(size.width - stroke, size.height - stroke)
        val s = Offset(stroke / 2, stroke / 2)
        val st = Stroke(width = stroke, cap = StrokeCap.Butt)
        // drawArc angles are in degrees, measured clockwise from the 3 o'clock direction. This red
        // arc runs from -150° to -45°, across the top.
        drawArc(Color(0xFFEA4335), startAngle = -150f, sweepAngle = 105f, useCenter = false, topLeft = s, size = r, style = st)
        // The yellow arc covers 150° to 210°, on the left side.
        drawArc(Color(0xFFFBBC05), startAngle = 150f, sweepAngle = 60f, useCenter = false, topLeft = s, size = r, style = st)
        // The green arc runs from 45° to 150°, across the bottom.
        drawArc(Color(0xFF34A853), startAngle = 45f, sweepAngle = 105f, useCenter = false, topLeft = s, size = r, style = st)
        // The blue arc spans -10° to 45° on the right. The bar below meets it at mid-height. For a
        // 50px canvas, the bar starts at x=25 and is 22.5px wide, ending at 47.5.
        drawArc(Color(0xFF4285F4), startAngle = -10f, sweepAngle = 55f, useCenter = false, topLeft = s, size = r, style = st)
        drawArc(Color(0xFFFBBC05), startAngle = 210f, sweepAngle = 0.01f, useCenter = false, topLeft = s, size = r, style = st)
        // haste horizontal do G
        drawRect(
            Color(0xFF4285F4),
            topLeft = Offset(size.width * 0.5f, size.height * 0.5f - stroke / 2),
            size = Size(size.width * 0.5f - s.x / 2, stroke),
        )
    }
}
