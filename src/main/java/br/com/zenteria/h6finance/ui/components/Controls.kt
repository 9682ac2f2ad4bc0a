/*
 * Builds themed Compose controls for the finance screens: an animated money readout, a sliding
 * segmented selector, a toggle chip, a text field with optional password reveal, and month
 * navigation with a picker dialog. Colours come from H6Theme.colors and shapes from H6Radius, and
 * the animated controls check H6Theme.reduceMotion to skip motion. Every control is driven by its
 * caller, which passes in the value, selection or month and receives changes through callbacks.
 * Only transient UI state is kept locally: animation progress, password visibility, whether the
 * picker is open, and the year being browsed. Money formats amounts and Dates supplies month
 * titles and the current month.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme
import java.time.Month
import java.time.YearMonth
import java.util.Locale

/**
 * Animates the displayed number from the old amount toward each new value using a progress
 * Animatable that runs from 0 to 1 and is applied by linear interpolation. For example, if the
 * amount changes from 100 to 200, the text reads 150 at progress 0.5. The accessibility
 * description always uses the final value, never an in-between one, so screen readers announce
 * only real amounts.
 */
@Composable
fun AnimatedAmount(
    value: Double,
    style: TextStyle,
    color: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
    hidden: Boolean = false,
    signed: Boolean = false
) {
    // Read at composition only, while the effect below is keyed on value alone, so a change to
    // reduceMotion takes effect at the next value change.
    val reduce = H6Theme.reduceMotion
    // from, to and a progress of 1 all start at the first value, so the first composition shows
    // that amount with no animation.
    var from by remember { mutableDoubleStateOf(value) }
    var to by remember { mutableDoubleStateOf(value) }
    val progress = remember { Animatable(1f) }
    // A new value cancels any running animateTo and restarts the effect. If an animation from 100
    // to 200 is at progress 0.3, from becomes 130 and the new tween starts there.
    LaunchedEffect(value) {
        // Restart from the currently shown value so a new target doesn't jump.
        from = if (reduce) value else from + (to - from) * progress.value
        to = value
        if (!reduce) {
            // Snapping to 0 first makes shown equal the new from. Without it, the leftover
            // progress would be applied to the new from/to pair and the text would jump.
            progress.snapTo(0f)
            progress.animateTo(1f, tween(650, easing = FastOutSlowInEasing))
        }
    }
    // Reading progress.value here makes each animation frame recompose the text.
    val shown = from + (to - from) * progress.value
    // hidden takes precedence over signed, so a hidden signed amount is still masked.
    val text = when {
        hidden -> Money.masked()
        signed -> Money.formatSigned(shown)
        else -> Money.format(shown)
    }
    Text(
        text,
        style = style,
        color = color,
        maxLines = 1,
        modifier = modifier.clearAndSetSemantics {
            contentDescription = when {
                hidden -> "Valor oculto"
                signed -> Money.formatSigned(value)
                else -> Money.format(value)
            }
        }
    )
}

/**
 * Draws one indicator box behind a row of equal-weight tabs and slides it by segW times the
 * selected index. For example, with 300dp of inner width and 3 options, segW is 100dp and
 * selecting index 2 moves the indicator to 200dp. The caller owns selected; tapping a tab only
 * reports its index through onSelect.
 */
@Composable
fun PillSegmented(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    colors: List<androidx.compose.ui.graphics.Color>? = null,
    height: Dp = 42.dp
) {
    val c = H6Theme.colors
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(H6Radius.pill)
            .background(c.surface2)
            .border(1.dp, c.border, H6Radius.pill)
            .padding(3.dp)
    ) {
        // maxWidth is measured inside the 3dp padding, so segments match the weighted Row cells.
        // coerceAtLeast(1) prevents division by zero with an empty list; in that case no tabs
        // render and segW is the full width.
        val segW = maxWidth / options.size.coerceAtLeast(1)
        // With reduced motion, tween(0) makes the indicator jump to its new place; otherwise a
        // damped spring moves it.
        val offset by androidx.compose.animation.core.animateDpAsState(
            targetValue = segW * selected,
            animationSpec = if (H6Theme.reduceMotion) tween(0) else
                spring(dampingRatio = 0.8f, stiffness = 500f),
            label = "segOffset"
        )
        // An index past the end of colors, or a null colors, falls back to the primary colour.
        val indicatorColor by androidx.compose.animation.animateColorAsState(
            targetValue = colors?.getOrNull(selected) ?: c.primary,
            label = "segColor"
        )
        // Declared before the Row so it is drawn underneath the labels.
        Box(
            modifier = Modifier
                .offset(x = offset)
                .width(segW)
                .fillMaxHeight()
                .clip(H6Radius.pill)
                .background(indicatorColor)
        )
        Row(Modifier.fillMaxWidth().fillMaxHeight()) {
            options.forEachIndexed { i, label ->
                val isSel = i == selected
                // Each cell is a Role.Tab, and the selected semantics mark the current one. Its
                // label turns white and bold so it stands out on the indicator.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(H6Radius.pill)
                        .clickable(role = Role.Tab) { onSelect(i) }
                        .semantics { this.selected = isSel },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        label,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium,
                        color = if (isSel) androidx.compose.ui.graphics.Color.White else c.text2,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * A chip whose selected state is controlled by the caller. Clicking only calls onClick, so the
 * caller must pass the new selected value back. Background and border animate between 18% and 60%
 * alpha tints of color when selected and the plain surface and border colours when not. It is
 * exposed as a Role.Checkbox carrying selected semantics.
 */
@Composable
fun H6Chip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: androidx.compose.ui.graphics.Color = H6Theme.colors.primary,
    leading: ImageVector? = null
) {
    val c = H6Theme.colors
    val bg by androidx.compose.animation.animateColorAsState(
        if (selected) color.copy(alpha = 0.18f) else c.surface2, label = "chipBg")
    val border by androidx.compose.animation.animateColorAsState(
        if (selected) color.copy(alpha = 0.6f) else c.border, label = "chipBorder")
    Row(
        modifier = modifier
            .clip(H6Radius.chip)
            .background(bg)
            .border(1.dp, border, H6Radius.chip)
            .clickable(role = Role.Checkbox, onClick = onClick)
            .semantics { this.selected = selected }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (leading != null) {
            // The icon has no content description, so the label alone describes the chip to
            // accessibility services.
            Icon(leading, null, Modifier.size(16.dp),
                tint = if (selected) color else c.text2)
            Spacer(Modifier.width(6.dp))
        }
        Text(label,
            style = MaterialTheme.typography.labelLarge,
            color = if (selected) color else c.text,
            maxLines = 1)
    }
}

/**
 * Wraps OutlinedTextField with theme colours. The text is owned by the caller through value and
 * onValueChange. A non-null error both shows the message below the field and switches the field
 * into error styling. An explicit keyboardOptions replaces the derived one entirely; when it is
 * null, isPassword forces the Password keyboard regardless of keyboardType.
 */
@Composable
fun H6TextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
    leadingIcon: ImageVector? = null,
    error: String? = null,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions? = null
) {
    val c = H6Theme.colors
    // Reveal state is local and starts hidden. It only matters when isPassword is true.
    var visible by remember { mutableStateOf(false) }
    // fillMaxWidth is appended after the caller's modifier, so the field always takes the full
    // available width.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        singleLine = singleLine,
        minLines = minLines,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = c.text2.copy(alpha = 0.7f)) } },
        leadingIcon = leadingIcon?.let { { Icon(it, null, tint = c.text2) } },
        trailingIcon = if (isPassword) {
            {
                // Flipping visible swaps the icon and removes the password mask. The VisibilityOff
                // icon is shown while the text is revealed.
                IconButton(onClick = { visible = !visible }) {
                    Icon(
                        if (visible) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                        null,
                        tint = c.text2
                    )
                }
            }
        } else null,
        supportingText = error?.let { { Text(it, color = c.danger) } },
        isError = error != null,
        visualTransformation = if (isPassword && !visible) PasswordVisualTransformation()
        else VisualTransformation.None,
        keyboardOptions = keyboardOptions
            ?: KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        shape = H6Radius.field,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.text,
            unfocusedTextColor = c.text,
            focusedContainerColor = c.surface2,
            unfocusedContainerColor = c.surface2,
            disabledContainerColor = c.surface2,
            cursorColor = c.primary,
            focusedBorderColor = c.primary,
            unfocusedBorderColor = c.border,
            focusedLabelColor = c.primary,
            unfocusedLabelColor = c.text2
        )
    )
}

/**
 * Shows the month title between previous and next arrows and does not store the month itself; the
 * caller must feed each onChange result back as month. YearMonth arithmetic rolls the year, so
 * January 2024 minus one gives December 2023. Tapping the title opens MonthPickerDialog.
 */
@Composable
fun MonthSwitcher(
    month: YearMonth,
    onChange: (YearMonth) -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    val c = H6Theme.colors
    // Local open flag for the dialog, rendered after the Row when true.
    var picker by remember { mutableStateOf(false) }
    Row(
        modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = { onChange(month.minusMonths(1)) }, Modifier.size(36.dp)) {
            Icon(Icons.Rounded.ChevronLeft, "Mês anterior", tint = c.text2)
        }
        Text(
            Dates.monthTitle(month),
            style = if (compact) MaterialTheme.typography.titleSmall
                else MaterialTheme.typography.titleMedium,
            color = c.text,
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClickLabel = "Escolher mês") { picker = true }
                .padding(horizontal = 8.dp, vertical = 4.dp)
        )
        IconButton(onClick = { onChange(month.plusMonths(1)) }, Modifier.size(36.dp)) {
            Icon(Icons.Rounded.ChevronRight, "Próximo mês", tint = c.text2)
        }
    }
    // Both dismissing and picking clear the flag, so the dialog closes either way; picking also
    // forwards the chosen month.
    if (picker) {
        MonthPickerDialog(
            initial = month,
            onDismiss = { picker = false },
            onPick = {
                picker = false
                onChange(it)
            }
        )
    }
}

/**
 * Lets the user browse years with the title arrows and pick a month of the displayed year from a
 * three-column grid. A month is highlighted only when it equals initial exactly, so after paging
 * to another year none is highlighted. "Hoje" picks Dates.currentMonth() whatever year is shown.
 * Tapping outside or "Cancelar" calls onDismiss.
 */
@Composable
fun MonthPickerDialog(
    initial: YearMonth,
    onDismiss: () -> Unit,
    onPick: (YearMonth) -> Unit
) {
    val c = H6Theme.colors
    // remember has no key, so a different initial passed while the dialog is open does not reset
    // the browsed year.
    var year by remember { mutableIntStateOf(initial.year) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { year -= 1 }) { Icon(Icons.Rounded.ChevronLeft, "Ano anterior") }
                Text(
                    year.toString(),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge
                )
                IconButton(onClick = { year += 1 }) { Icon(Icons.Rounded.ChevronRight, "Próximo ano") }
            }
        },
        text = {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.height(220.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Month.values() runs from January to December, filling four rows of three.
                items(Month.values().toList()) { month ->
                    val ym = YearMonth.of(year, month)
                    val sel = ym == initial
                    Box(
                        Modifier
                            .clip(H6Radius.chip)
                            .background(if (sel) c.primary.copy(alpha = 0.18f) else c.surface2)
                            .clickable { onPick(ym) }
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Uses the short pt-BR month name with dots removed and uppercased, so
                        // labels stay compact in the grid.
                        Text(
                            month.getDisplayName(java.time.format.TextStyle.SHORT, Locale("pt", "BR"))
                                .replace(".", "").uppercase(),
                            color = if (sel) c.primary else c.text,
                            fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onPick(Dates.currentMonth()) }) { Text("Hoje") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        containerColor = c.surface
    )
}
