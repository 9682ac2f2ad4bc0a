/*
 * Draws the app's brand mark and wordmark with Compose, and plays them as an intro animation on
 * the splash screen. BrandMark paints a hexagon on a Canvas in a 512-unit coordinate space. It
 * draws a partial gradient outline while drawProgress is below 1, and a gradient fill with a white
 * sheen while fillAlpha is above 0. AnimatedSplash drives those two inputs with Animatables, then
 * fades the Wordmark in with the fill. It calls onFinished only once the intro has finished and
 * the caller passes ready.
 */
package br.com.zenteria.h6finance.ui.screens.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.zenteria.h6finance.ui.theme.Brand
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Theme

import kotlinx.coroutines.delay

/* ═════════════════════════════════════════════════════════════════════════
 * Marca
 *
 * BrandMark desenha o mark em qualquer tamanho com o PRÓPRIO DrawScope:
 *  - fillAlpha 0 → só o traço (hexágono desenhando): SVG stroke + fill
 *    transparente. drawProgress revela o traço do outline.
 *  - fillAlpha 1 → preenchimento com brilho vertical (espelho).
 *
 * Coordenadas num espaço de 512, escaladas ao tamanho do Canvas.
 * ═════════════════════════════════════════════════════════════════════════ */

@Composable
fun BrandMark(
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    drawProgress: Float = 1f,
    fillAlpha: Float = 1f,
) {
    Canvas(
        modifier.size(size).semantics { contentDescription = "H6FINANCE" },
    ) {
        // The scale factor fits the 512-unit design to the canvas's smaller side; for example, a
        // 256 px square canvas gives s = 0.5.
        val s = this.size.minDimension / 512f

        // Scaling about Offset.Zero keeps the top-left corner fixed, so every coordinate below,
        // including the gradient endpoints, is in 512-unit space.
        withTransform({ scale(s, s, Offset.Zero) }) {
            // Um ÚNICO gradiente azul → roxo → laranja cobre preenchimento,
            // traço e desenho.
            val grad = Brush.linearGradient(
                colorStops = arrayOf(0f to Brand.blue, 0.48f to Brand.purple, 1f to Brand.orange),
                start = Offset(60f, 40f),
                end   = Offset(452f, 472f),
            )

            // At fillAlpha 0 the fill, its 40-unit stroke and the sheen are all skipped, so only
            // the growing outline is visible.
            if (fillAlpha > 0f) {
                drawPath(MarkGeometry.hexagon, grad, alpha = fillAlpha)
                drawPath(
                    MarkGeometry.hexagon, grad, alpha = fillAlpha,
                    style = Stroke(width = 40f, join = StrokeJoin.Round),
                )
                // The white overlay fades from 0.28 alpha at y 40 to transparent at y 300, so only
                // the upper part of the hexagon gets the sheen.
                drawPath(
                    MarkGeometry.hexagon,
                    Brush.verticalGradient(
                        listOf(Color.White.copy(alpha = 0.28f), Color.Transparent),
                        startY = 40f, endY = 300f,
                    ),
                    alpha = fillAlpha,
                )
            }

            // The partial outline is drawn only while drawProgress is below 1; the PathMeasure and
            // segment are rebuilt on every draw.
            if (drawProgress < 1f) {
                val pm = PathMeasure().apply { setPath(MarkGeometry.hexagon, true) }
                val partial = Path()
                // The segment runs from the path start to a share of the total length. For
                // example, drawProgress 0.5 reveals the first half of the perimeter, starting with
                // a moveTo.
                pm.getSegment(0f, pm.length * drawProgress, partial, true)
                drawPath(
                    partial, grad,
                    style = Stroke(width = 22f, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
            }

            // The inner mark is drawn on every frame in white, at the fill alpha clamped into
            // 0..1, so it appears together with the fill.
            MarkGeometry.drawMark(this, Color.White, fillAlpha.coerceIn(0f, 1f))
        }
    }
}

/* ═════════════════════════════════════════════════════════════════════════
 * Wordmark
 * ═════════════════════════════════════════════════════════════════════════ */

@Composable
fun Wordmark(modifier: Modifier = Modifier, fontSize: Float = 26f) {
    val c = H6Theme.colors
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        androidx.compose.material3.Text(
            buildAnnotatedString {
                withStyle(SpanStyle(brush = H6Gradients.aurora, fontWeight = FontWeight.ExtraBold)) {
                    append("H6")
                }
                // Letter spacing grows with the font size: 28f gives 28 × 0.18 = 5.04 sp.
                withStyle(
                    SpanStyle(color = c.text, fontWeight = FontWeight.SemiBold, letterSpacing = (fontSize * 0.18f).sp),
                ) { append("FINANCE") }
            },
            fontSize = fontSize.sp,
        )
    }
}

/**
 * Animação de entrada do layout: desenha o traço (750ms), preenche (380ms),
 * segura 250ms e NÃO some até a navegação liberar ([ready]).
 * Com reduzir-movimento: estado final imediato + handoff otimista.
 */
@Composable
fun AnimatedSplash(ready: Boolean, onFinished: () -> Unit) {
    // With reduced motion, both Animatables and minTimePassed start at their final values.
    val reduce = H6Theme.reduceMotion
    // Both progress values start at 1 under reduced motion, so the first frame already shows the
    // full mark.
    val draw = remember { Animatable(if (reduce) 1f else 0f) }
    val fill = remember { Animatable(if (reduce) 1f else 0f) }
    // This flag gates the handoff, so onFinished cannot run before the intro has played.
    var minTimePassed by remember { mutableStateOf(reduce) }

    val breathe = rememberInfiniteTransition(label = "breathe")
    // The pulse swings the scale between 1 and 1.05 over 1100 ms each way; under reduced motion
    // both bounds are 1, so the scale never changes.
    val pulse by breathe.animateFloat(
        1f, if (reduce) 1f else 1.05f,
        infiniteRepeatable(tween(1100, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulse",
    )

    // Runs once per composition entry. Each animateTo suspends until it completes, so the stages
    // run in sequence: 750 + 380 + 250 = 1380 ms before the flag is set.
    LaunchedEffect(Unit) {
        if (!reduce) {
            draw.animateTo(1f, tween(750, easing = FastOutSlowInEasing))
            fill.animateTo(1f, tween(380))
            delay(250)
            minTimePassed = true
        } else {
            minTimePassed = true
        }
    }
    // Keyed on both values, so this effect reruns whenever either one changes, and calls
    // onFinished on each run where both are true.
    LaunchedEffect(ready, minTimePassed) {
        if (ready && minTimePassed) onFinished()
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // The pulse scale is applied outside the canvas, so the breathing motion does not
            // change the 512-unit drawing math.
            BrandMark(
                Modifier.scale(pulse),
                size = 120.dp,
                drawProgress = draw.value,
                fillAlpha = fill.value,
            )
            Spacer(Modifier.height(22.dp))
            // The wordmark's alpha follows the same fill progress, so the text fades in together
            // with the mark's fill.
            Wordmark(Modifier.alpha(fill.value), fontSize = 28f)
        }
    }
}
