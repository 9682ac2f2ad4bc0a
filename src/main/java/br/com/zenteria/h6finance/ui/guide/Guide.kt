/*
 * Shows a step-by-step guide over the screen. Screens tag elements with guideTarget, which stores
 * each element's window bounds in the targets map of the GuideController provided through
 * LocalGuide. GuideAutoStart starts a named run after a delay. GuideOverlay reads the controller's
 * active run and dims everything except a rounded cutout around the current step's target. It then
 * places a card with an arrow above or below that cutout. The card's buttons drive the run through
 * controller.next and controller.finish, and each overlay draws only runs whose host matches its
 * own host argument.
 */
package br.com.zenteria.h6finance.ui.guide

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Theme

/**
 * The null default makes guideTarget and GuideAutoStart do nothing when no controller is provided.
 */
val LocalGuide = staticCompositionLocalOf<GuideController?> { null }

/** Marca um alvo para o guia achar sua posição. Inerte sem um [GuideController] provido. */
fun Modifier.guideTarget(id: String): Modifier = composed {
    val guide = LocalGuide.current
    // onDispose captures the previous id and guide, so when either key changes or the element
    // leaves composition, its old entry is removed and no stale rectangle can become a cutout.
    DisposableEffect(id, guide) { onDispose { guide?.targets?.remove(id) } }
    // These are window coordinates, updated on every reposition; GuideOverlay shifts them into its
    // own local space.
    onGloballyPositioned { coords -> guide?.targets?.put(id, coords.boundsInWindow()) }
}

/** Inicia o guia [key] após um breve atraso, se ainda não estiver em [done] e nenhum outro estiver ativo. */
@Composable
fun GuideAutoStart(key: String, done: Set<String>, ready: Boolean = true, host: String = GuideController.HOST_MAIN) {
    val guide = LocalGuide.current ?: return
    // Changing any key cancels a pending delay and restarts the effect, so finishing the guide
    // during the wait stops it from starting.
    LaunchedEffect(key, ready, key in done) {
        if (ready && key !in done) {
            delay(900)
            // Checked after the delay so a run started meanwhile is not replaced.
            if (guide.active == null) guide.start(key, host)
        }
    }
}

@Composable
fun GuideOverlay(controller: GuideController, host: String = GuideController.HOST_MAIN) {
    // Nothing is drawn when there is no run, the run belongs to another host, or its index is out
    // of range.
    val run = controller.active ?: return
    if (run.host != host) return
    val step = run.steps.getOrNull(run.index) ?: return
    val c = H6Theme.colors
    val density = LocalDensity.current

    // This is the overlay's own window position, subtracted from target bounds. It stays zero
    // until the first layout pass.
    var root by remember { mutableStateOf(Offset.Zero) }
    var rootSize by remember { mutableStateOf(Size.Zero) }
    // This stays 0 until the card is measured, so the first frame places the card as if it had no
    // height and skips the arrow.
    var cardHeight by remember { mutableIntStateOf(0) }

    // The value is null when the step's target has not been laid out or was removed; the card is
    // then centred and no cutout is drawn.
    val hole = controller.targets[step.target]?.translate(-root)?.let {
        val pad = with(density) { 8.dp.toPx() }
        it.inflate(pad)
    }

    Box(
        Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                root = it.positionInWindow()
                rootSize = Size(it.size.width.toFloat(), it.size.height.toFloat())
            }
            .pointerInput(Unit) { detectTapGestures { /* consome os toques, inclusive no recorte */ } },
    ) {
        // Offscreen compositing makes the Clear blend erase only this layer's dim rectangle, so
        // the screen beneath shows through the cutout.
        Canvas(Modifier.fillMaxSize().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
            drawRect(Color(0xFF05050A).copy(alpha = 0.74f))
            if (hole != null) {
                val cr = CornerRadius(18.dp.toPx())
                drawRoundRect(Color.Transparent, hole.topLeft, hole.size, cr, blendMode = BlendMode.Clear)
                drawRoundRect(
                    H6Gradients.aurora, hole.topLeft, hole.size, cr,
                    style = Stroke(2.5.dp.toPx()),
                )
            }
        }

        // O cartão fica abaixo do alvo quando este está na parte de cima da tela.
        val below = hole == null || hole.center.y < rootSize.height * 0.55f
        val gap = with(density) { 14.dp.toPx() }
        // Example: with a root height of 2000 px, a cutout centred at y=800 is under 1100, so the
        // card goes below it at hole.bottom + gap; at y=1500 the card's top is hole.top − gap −
        // cardHeight.
        val wantedY = if (hole == null) {
            rootSize.height / 2 - cardHeight / 2
        } else if (below) {
            hole.bottom + gap
        } else {
            hole.top - gap - cardHeight
        }
        val margin = with(density) { 24.dp.toPx() }
        // The floor at margin keeps coerceIn's range valid when the card is taller than the space.
        // For example, with height 600, card 580 and margin 60, the result is −40, which is raised
        // to 60.
        val maxY = (rootSize.height - cardHeight - margin).coerceAtLeast(margin)
        val cardY = wantedY.coerceIn(margin, maxY)
        val arrowX = hole?.center?.x ?: (rootSize.width / 2)
        val sidePad = with(density) { 20.dp.toPx() }

        if (hole != null && cardHeight > 0) {
            // The arrow sits on the card's top edge when the card is below the cutout and on its
            // bottom edge when it is above.
            val arrowY = if (below) cardY else cardHeight + cardY
            Canvas(Modifier.fillMaxSize()) {
                val s = 10.dp.toPx()
                // The arrow is kept clear of the card's horizontal padding and rounded corners. At
                // density 2 (s=20, sidePad=40) on a 1080 px width, the x range is 80..1000.
                val ax = arrowX.coerceIn(s * 2 + sidePad, size.width - sidePad - 2 * s)
                val path = Path().apply {
                    if (below) {
                        // Each triangle's base is shifted 1 px into the card so no seam shows
                        // between the arrow and the card; this one points up toward the target and
                        // the other points down.
                        moveTo(ax - s, arrowY + 1); lineTo(ax, arrowY - s + 1); lineTo(ax + s, arrowY + 1)
                    } else {
                        moveTo(ax - s, arrowY - 1); lineTo(ax, arrowY + s - 1); lineTo(ax + s, arrowY - 1)
                    }
                    close()
                }
                drawPath(path, c.surface)
            }
        }

        Column(
            modifier = Modifier
                .offset { IntOffset(0, cardY.roundToInt()) }
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .onGloballyPositioned { cardHeight = it.size.height }
                .shadow(24.dp, RoundedCornerShape(20.dp))
                .clip(RoundedCornerShape(20.dp))
                .background(c.surface)
                .border(1.dp, c.border, RoundedCornerShape(20.dp))
                .semantics {
                    // A polite live region has accessibility services announce the new text when
                    // the step changes.
                    liveRegion = LiveRegionMode.Polite
                }
                .padding(18.dp),
        ) {
            // Keying on step makes the title and text crossfade whenever the step changes.
            AnimatedContent(
                targetState = step,
                transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(150)) },
                label = "guideStep",
            ) { s ->
                Column {
                    Text(s.title, style = MaterialTheme.typography.titleMedium, color = c.text, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Text(s.text, style = MaterialTheme.typography.bodyMedium, color = c.text2)
                }
            }
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(Modifier.weight(1f)) {
                    // There is one dot per step, and the current dot is wider and uses the primary
                    // colour.
                    for (i in run.steps.indices) {
                        Box(
                            Modifier
                                .padding(end = 4.dp)
                                .size(width = if (i == run.index) 16.dp else 6.dp, height = 6.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(if (i == run.index) c.primary else c.surface2),
                        )
                    }
                }
                // Skip ends the whole run instead of moving to the next step.
                TextButton(onClick = { controller.finish() }) { Text(stringResource(R.string.action_skip), color = c.text2) }
                Spacer(Modifier.width(4.dp))
                // On the last step the button shows the done label. Otherwise it shows the step
                // count, e.g. index 1 of 5 steps gives "(2/5)".
                val last = run.index == run.steps.size - 1
                val label = if (last) stringResource(R.string.action_done)
                else stringResource(R.string.action_next) + " (${run.index + 1}/${run.steps.size})"
                GradientButton(label, { controller.next() }, height = 42.dp)
            }
        }
    }
}
