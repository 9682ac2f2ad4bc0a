package br.com.zenteria.h6finance.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * The large and extraLarge radii repeat H6Radius.card and hero, so change them together.
 */
val H6Shapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(22.dp),     // cards
    extraLarge = RoundedCornerShape(28.dp), // heroes
)
