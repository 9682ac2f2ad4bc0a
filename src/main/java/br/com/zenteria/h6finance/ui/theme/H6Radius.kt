/*
 * Shared corner shapes in dp. pill uses 50 percent instead, so its ends stay fully round at any
 * height.
 */
package br.com.zenteria.h6finance.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object H6Radius {
    val card = RoundedCornerShape(22.dp)
    val hero = RoundedCornerShape(28.dp)
    val field = RoundedCornerShape(14.dp)
    val pill = RoundedCornerShape(50)
    val chip = RoundedCornerShape(12.dp)
}
