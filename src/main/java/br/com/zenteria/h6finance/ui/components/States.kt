/*
 * Loading, empty, error and offline placeholders for Compose screens, all coloured from H6Theme.
 * The shimmer modifier animates a diagonal gradient band across a clipped surface. SkeletonBlock
 * sizes a box and applies shimmer to it, SkeletonList stacks rows of such blocks under one loading
 * description, and SkeletonHome arranges larger blocks above a shorter list. EmptyState and
 * ErrorState centre an icon, text and a button, and OfflineBanner draws a warning strip only while
 * visible is true.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Theme

/** Shimmer loading (skeleton) — base surface2 with moving highlight. */
fun Modifier.shimmer(shape: Shape = RoundedCornerShape(12.dp)): Modifier = composed {
    val c = H6Theme.colors
    // When reduceMotion is set, the brush below ignores the animated offset, so the surface stays
    // a flat base colour.
    val reduce = H6Theme.reduceMotion
    val base = c.surface2
    // The highlight only needs to stand apart from surface2, so it is picked per light or dark
    // mode.
    val highlight = if (c.isDark) Color(0xFF26263A) else Color(0xFFF8F7FD)
    val transition = rememberInfiniteTransition(label = "shimmer")
    // x runs linearly from -600 to 1400 in 1300 ms and then jumps back, so the band enters from
    // off the left edge and leaves past the right before restarting.
    val x by transition.animateFloat(
        initialValue = -600f, targetValue = 1400f,
        animationSpec = infiniteRepeatable(animation = tween(1300, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "shimmerX",
    )
    // In animated mode the three-colour gradient puts the highlight at its midpoint; for example,
    // at x = 0 it runs from (0,0) to (500,300), peaking at (250,150).
    val brush = if (reduce) androidx.compose.ui.graphics.Brush.linearGradient(listOf(base, base))
    else androidx.compose.ui.graphics.Brush.linearGradient(
        colors = listOf(base, highlight, base),
        start = Offset(x, 0f), end = Offset(x + 500f, 300f),
    )
    // Clipping comes before background so the gradient fills only the given shape.
    this.clip(shape).background(brush)
}

@Composable
fun SkeletonBlock(height: Dp, modifier: Modifier = Modifier, width: Dp? = null, radius: Dp = 12.dp) {
    // A null width fills the available width. Height is applied after width, and shimmer comes
    // last so it covers the final sized box.
    Box(modifier.then(if (width != null) Modifier.width(width) else Modifier.fillMaxWidth()).height(height).shimmer(RoundedCornerShape(radius)))
}

@Composable
fun SkeletonList(rows: Int = 6, modifier: Modifier = Modifier) {
    val loadingLabel = stringResource(R.string.state_loading)
    // The whole skeleton gets one description from the loading string resource, since the blocks
    // themselves carry no semantics.
    Column(modifier.semantics { contentDescription = loadingLabel }, verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // If rows is zero or negative, repeat runs no times and the column is empty.
        repeat(rows) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(40.dp).shimmer(RoundedCornerShape(13.dp)))
                Spacer(Modifier.width(12.dp))
                // A weight of 1f takes the width left over from the avatar and trailing block,
                // pinning the 70 dp block to the row's end.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    SkeletonBlock(14.dp, width = 160.dp, radius = 6.dp)
                    SkeletonBlock(10.dp, width = 90.dp, radius = 5.dp)
                }
                SkeletonBlock(14.dp, width = 70.dp, radius = 6.dp)
            }
        }
    }
}

@Composable
fun SkeletonHome(modifier: Modifier = Modifier) {
    Column(modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SkeletonBlock(190.dp, radius = 28.dp)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Equal weights split the row in half after the 12 dp gap.
            SkeletonBlock(96.dp, modifier = Modifier.weight(1f), radius = 22.dp)
            SkeletonBlock(96.dp, modifier = Modifier.weight(1f), radius = 22.dp)
        }
        SkeletonBlock(120.dp, radius = 22.dp)
        // Fewer rows than SkeletonList's default of six.
        SkeletonList(rows = 4)
    }
}

@Composable
fun EmptyState(title: String, message: String, icon: ImageVector, modifier: Modifier = Modifier, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    val c = H6Theme.colors
    Column(modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 36.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Box(contentAlignment = Alignment.Center) {
            // The 96 dp gradient circle sits under the 92 dp background circle, both centred, so a
            // 2 dp gradient rim shows around the edge.
            Box(Modifier.size(96.dp).clip(CircleShape).background(H6Gradients.aurora).padding(2.dp))
            Box(Modifier.size(92.dp).clip(CircleShape).background(c.bg), contentAlignment = Alignment.Center) {
                // The primary colour at 12% alpha tints the inner 72 dp disc behind the icon.
                Box(Modifier.size(72.dp).clip(CircleShape).background(c.primary.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                    // A null content description marks the icon as decorative; the title and
                    // message carry the meaning.
                    Icon(icon, null, Modifier.size(34.dp), tint = c.primary)
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        Text(title, color = c.text, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(message, color = c.text2, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        // The button appears only when both a label and a callback are given; either one alone is
        // ignored.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(18.dp))
            GradientButton(actionLabel, onAction, height = 46.dp)
        }
    }
}

@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    val c = H6Theme.colors
    Column(modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // Uses the theme's danger colour, marking this state as distinct from EmptyState's
        // primary-tinted icon.
        IconBubble(Icons.Rounded.ErrorOutline, c.danger, size = 64.dp)
        Spacer(Modifier.height(14.dp))
        // The title comes from a string resource, while the caller supplies only the message.
        Text(stringResource(R.string.state_error_title), color = c.text, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        Text(message, color = c.text2, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        SoftButton(stringResource(R.string.action_retry), onRetry, icon = Icons.Rounded.Refresh)
    }
}

@Composable
fun OfflineBanner(visible: Boolean, modifier: Modifier = Modifier) {
    // Returns before reading the theme, so nothing is emitted while hidden.
    if (!visible) return
    val c = H6Theme.colors
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clip(RoundedCornerShape(12.dp))
            .background(c.warning.copy(alpha = 0.15f)).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null description leaves the offline text as the only announced content.
        Icon(Icons.Rounded.CloudOff, null, Modifier.size(18.dp), tint = c.warning)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.state_offline), color = c.text, style = MaterialTheme.typography.bodySmall)
    }
}
