/*
 * Shows brief toast messages at the bottom layer of the UI, driven by a shared ToastController
 * reached through LocalToast. ToastHost reads the controller's current message, starts an
 * auto-dismiss timer for it and animates the card in and out. It keeps the last message it saw so
 * the card still has content while the exit animation plays. ToastContent picks the icon and tint
 * from the message kind and can show one action button.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.staticCompositionLocalOf

import br.com.zenteria.h6finance.ui.theme.H6Theme

import kotlinx.coroutines.delay

/**
 * Uses staticCompositionLocalOf, so providing a different controller recomposes the whole subtree
 * below the provider. Without a provider, the default is a new ToastController.
 */
val LocalToast = staticCompositionLocalOf<ToastController> {
    // Default fallback
    ToastController()
}

/**
 * Observa o controller e renderiza o Toast quando há uma mensagem ativa,
 * com timer pra auto-dismiss.
 */
@Composable
fun ToastHost(
    controller: ToastController,
    modifier: Modifier = Modifier,
) {
    // Visibility is driven by this value alone: the card animates out once current becomes null.
    val current = controller.current

    // Guarda a última mensagem pra que o conteúdo continue visível enquanto
    // a animação de saída roda depois do dismiss.
    var shown by remember { mutableStateOf<ToastData?>(null) }
    if (current != null) shown = current

    // Auto-dismiss timer
    LaunchedEffect(current?.id) {
        // The effect restarts whenever the id changes, so a new toast resets the timer. When
        // current turns null the restarted effect does nothing. The longer duration depends only
        // on actionLabel, even when onAction is null and no button is drawn.
        if (current != null) {
            // Toasts com action ficam mais tempo (5s) pra dar tempo de clicar
            val duration = if (current.actionLabel != null) 5000L else 2800L
            delay(duration)
            controller.dismiss()
        }
    }

    // The offset is half the card's own height: a 60px card starts 30px lower than its resting
    // place and rises while fading in.
    val enter = slideInVertically(initialOffsetY = { it / 2 }) + fadeIn()
    val exit = slideOutVertically(targetOffsetY = { it / 2 }) + fadeOut()

    AnimatedVisibility(
        visible = current != null,
        modifier = modifier,
        enter = enter,
        exit = exit,
    ) {
        // After dismiss, shown still holds the old toast, so the card keeps its text during the
        // fade-out instead of emptying.
        shown?.let { toast ->
            ToastContent(toast, controller)
        }
    }
}

@Composable
private fun ToastContent(
    toast: ToastData,
    controller: ToastController,
) {
    val colors = H6Theme.colors
    // The when has no else branch, so a new ToastKind needs its own branch here for this to
    // compile.
    val (icon, tone) = when (toast.kind) {
        ToastKind.SUCCESS -> Icons.Rounded.CheckCircle to colors.success
        ToastKind.ERROR -> Icons.Rounded.ErrorOutline to colors.danger
        ToastKind.WARNING -> Icons.Rounded.Warning to colors.warning
        ToastKind.INFO -> Icons.Rounded.Info to colors.primary
    }

    val shape = RoundedCornerShape(16.dp)
    // The shadow comes before clip so it is not cut off. The first padding is the outer margin and
    // the last is the inner spacing. In a light theme the card swaps background and text colours,
    // giving a dark card.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            // Sombra colorida sutil com a cor do accent
            .shadow(
                elevation = 16.dp,
                shape = shape,
                ambientColor = colors.primary.copy(alpha = 0.20f),
            )
            .clip(shape)
            .background(if (colors.isDark) colors.surface2 else colors.text)
            .border(1.dp, colors.border, shape)
            .semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative: the message text carries the meaning, and the polite live region
        // announces it.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = tone,
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = toast.message,
            modifier = Modifier.weight(1f),
            color = if (colors.isDark) colors.text else colors.bg,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The button appears only when both the label and the callback are present.
        if (toast.actionLabel != null && toast.onAction != null) {
            Text(
                text = toast.actionLabel,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        // Dismiss runs before the callback, so a toast the action shows stays
                        // up; the toast closes after any action click.
                        controller.dismiss()
                        toast.onAction.invoke()
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = colors.primary.copy(alpha = 1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
