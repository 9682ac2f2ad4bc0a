/*
 * Maps Material 3's five shape sizes to rounded corners, taking the two largest from H6Radius's
 * card and hero values.
 */
package br.com.zenteria.h6finance.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val H6Shapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = H6Radius.card,
    extraLarge = H6Radius.hero,
)
