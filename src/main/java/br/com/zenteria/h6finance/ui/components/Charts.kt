package br.com.zenteria.h6finance.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.atan2
import kotlin.math.hypot

import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText

/** Anel de progresso ([fraction] de 0 a 1) com conteúdo centralizado. */
@Composable
fun ProgressRing(
    fraction: Float,
    size: Dp,
    stroke: Dp,
    brush: Brush,
    content: @Composable ColumnScope.() -> Unit,
) {
    val track = H6Theme.colors.surface2
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val w = stroke.toPx()
            val topLeft = Offset(w / 2, w / 2)
            val arc = Size(this.size.width - w, this.size.height - w)
            drawArc(track, 0f, 360f, false, topLeft, arc, style = Stroke(w))
            drawArc(brush, -90f, 360f * fraction.coerceIn(0f, 1f), false, topLeft, arc, style = Stroke(w, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally, content = content)
    }
}

/** Barra horizontal de progresso ([progress] de 0 a 1). */
@Composable
fun LinearBar(progress: Float, color: Color, height: Dp = 6.dp) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(height)
            .clip(H6Radius.pill)
            .background(H6Theme.colors.surface2),
    ) {
        Box(
            Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .fillMaxHeight()
                .clip(H6Radius.pill)
                .background(color),
        )
    }
}

/** Rótulo e valor sobre uma barra proporcional a [value] / [max]; [valueText] substitui o valor formatado. */
@Composable
fun LabeledBar(label: String, value: Double, max: Double, color: Color, valueText: String? = null) {
    val c = H6Theme.colors
    Column(Modifier.padding(vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, modifier = Modifier.weight(1f), color = c.text, style = MaterialTheme.typography.bodySmall)
            Text(valueText ?: Money.format(value), color = c.text2, style = MoneyText.small)
        }
        Spacer(Modifier.height(4.dp))
        LinearBar(if (max > 0) (value / max).toFloat() else 0f, color, height = 8.dp)
    }
}

/** Barras em pares (série [a] e série [b]) por rótulo, com legenda. */
@Composable
fun GroupedBarsChart(
    labels: List<String>,
    a: List<Double>,
    b: List<Double>,
    colorA: Color,
    colorB: Color,
    legendA: String,
    legendB: String,
) {
    val c = H6Theme.colors
    val max = (a + b).maxOrNull()?.takeIf { it > 0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Canvas(Modifier.fillMaxWidth().height(140.dp)) {
            val n = labels.size.coerceAtLeast(1)
            val group = size.width / n
            val bar = group * 0.28f
            val r = CornerRadius(bar / 3, bar / 3)
            for (i in labels.indices) {
                val x = i * group + group / 2
                val ha = (a.getOrElse(i) { 0.0 } / max).toFloat() * size.height
                val hb = (b.getOrElse(i) { 0.0 } / max).toFloat() * size.height
                drawRoundRect(colorA, Offset(x - bar - 1f, size.height - ha), Size(bar, ha), r)
                drawRoundRect(colorB, Offset(x + 1f, size.height - hb), Size(bar, hb), r)
            }
        }
        Row(Modifier.fillMaxWidth()) {
            labels.forEach {
                Text(it, modifier = Modifier.weight(1f), color = c.text2, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            LegendDot(colorA, legendA)
            LegendDot(colorB, legendB)
        }
    }
}

/**
 * Rosca com uma fatia por valor. Tocar numa fatia a seleciona (tocar de novo, ou no centro,
 * limpa); as outras ficam esmaecidas enquanto há seleção.
 */
@Composable
fun DonutChart(
    values: List<Double>,
    colors: List<Color>,
    modifier: Modifier = Modifier,
    selected: Int? = null,
    onSelect: (Int?) -> Unit = {},
    centerContent: @Composable BoxScope.() -> Unit = {},
) {
    val total = values.sum()
    Box(
        modifier
            .size(190.dp)
            .pointerInput(values, selected) {
                detectTapGestures { p ->
                    val dx = p.x - size.width / 2f
                    val dy = p.y - size.height / 2f
                    if (total <= 0 || hypot(dx, dy) < size.width * 0.3f) {
                        onSelect(null)
                        return@detectTapGestures
                    }
                    // Clockwise from 12 o'clock, as the slices are drawn.
                    val deg = (Math.toDegrees(atan2(dy, dx).toDouble()) + 90 + 360) % 360
                    var acc = 0.0
                    val hit = values.indices.firstOrNull { i -> acc += values[i] / total * 360; deg < acc }
                    onSelect(if (hit == selected) null else hit)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            if (total <= 0) return@Canvas
            val w = 26.dp.toPx()
            val topLeft = Offset(w / 2 + 4.dp.toPx(), w / 2 + 4.dp.toPx())
            val arc = Size(size.width - w - 8.dp.toPx(), size.height - w - 8.dp.toPx())
            var start = -90f
            values.forEachIndexed { i, v ->
                val sweep = (v / total * 360).toFloat()
                val col = colors.getOrElse(i) { Color.Gray }
                val dim = selected != null && selected != i
                drawArc(
                    col.copy(alpha = if (dim) 0.3f else 1f), start, (sweep - 1.5f).coerceAtLeast(0.5f), false,
                    topLeft, arc, style = Stroke(if (selected == i) w + 6.dp.toPx() else w),
                )
                start += sweep
            }
        }
        centerContent()
    }
}
