package br.com.zenteria.h6finance.ui.screens.onboarding

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Geometria do símbolo H6, em unidades de conteúdo 0..512:
 *   dueto esquerdo  : x 152..206, y 168..354
 *   dueto direito   : x 304..358, y 204..354
 *   triângulo       : sobre o dueto direito
 *   traço diagonal  : liga os dois duetos
 */
object MarkGeometry {
    /**
     * The getter builds a new Path on every access; the hexagon spans x 72..440, y 44..468.
     */
    val hexagon: Path
        get() = Path().apply {
            moveTo(256f, 44f); lineTo(440f, 150f); lineTo(440f, 362f)
            lineTo(256f, 468f); lineTo(72f, 362f); lineTo(72f, 150f); close()
        }

    /**
     * Coordinates are raw 0..512 content units, so the caller must scale the DrawScope to that box
     * first.
     */
    fun drawMark(scope: DrawScope, color: Color, alpha: Float = 1f) = with(scope) {
        // duetos
        drawRoundRect(color, topLeft = Offset(152f, 168f), size = Size(54f, 186f),
            cornerRadius = CornerRadius(27f, 27f), alpha = alpha)
        // Both duetos end at y 354; radius 27 is half the 54 width, so their ends are fully round.
        drawRoundRect(color, topLeft = Offset(304f, 204f), size = Size(54f, 150f),
            cornerRadius = CornerRadius(27f, 27f), alpha = alpha)

        // triângulo (331,120) → (384,186) → (278,186), preenchido e contornado com junção redonda
        val triangle = Path().apply { moveTo(331f, 120f); lineTo(384f, 186f); lineTo(278f, 186f); close() }
        // Filling first and then stroking with round joins rounds the corners and grows the
        // triangle 9 units (half of 18) on each side.
        drawPath(path = triangle, color = color, alpha = alpha)
        drawPath(
            path = triangle, color = color, alpha = alpha,
            style = Stroke(
                width = 18f,
                cap = StrokeCap.Butt,
                join = StrokeJoin.Round,
            ),
        )

        // traço diagonal — do dueto esquerdo ao dueto direito
        drawLine(color, start = Offset(179f, 300f), end = Offset(331f, 244f),
            strokeWidth = 46f, cap = StrokeCap.Round, alpha = alpha)
    }
}
