/*
 * Offers date and money input composables plus UTC conversion helpers. The public API passes dates
 * as LocalDate, but the material3 picker state holds epoch milliseconds, so H6DatePickerDialog
 * converts on the way in and on the way out. DateField keeps an open flag and shows that dialog
 * only while the flag is set. MoneyTextField keeps no text state of its own: each edit becomes a
 * Double through onChange, and the shown text is rebuilt from whatever value the caller passes
 * back.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

import kotlin.text.toLongOrNull

/**
 * Pickers in the H6 design system: a material3 [DatePicker] dialog for
 * date selection, a digits-as-cents input for money, and a row of quick-jump
 * chips for yesterday / today / tomorrow.
 */
private val dp8 = 8.dp

/**
 * Uses UTC midnight rather than the device zone because the material3 picker reads its millis as
 * UTC; paired with utcMillisToLocalDate, any date round-trips to the same day.
 */
fun LocalDate.toUtcMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/**
 * Any millis inside the same UTC day give the same LocalDate, so the time of day is dropped.
 */
fun Long.utcMillisToLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneOffset.UTC).toLocalDate()

@Composable
fun H6DatePickerDialog(
    initial: LocalDate,
    onDismiss: () -> Unit,
    onPick: (LocalDate) -> Unit,
) {
    // The state is remembered, so a change to initial while the dialog stays open does not reset
    // the selection; each new opening starts from the current date.
    val state = rememberDatePickerState(initialSelectedDateMillis = initial.toUtcMillis())
    // OK calls onPick only when a date is selected, and when selectedDateMillis is null it still
    // closes through onDismiss; Cancel and outside taps only call onDismiss.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.utcMillisToLocalDate()?.let(onPick)
                onDismiss()
            }) { Text("OK") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
    ) { DatePicker(state = state) }
}

/** A "button that opens a DatePicker" — looks like an outlined input field but clicks. */
@Composable
fun DateField(
    label: String,
    date: LocalDate,
    onChange: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    var open by remember { mutableStateOf(false) }
    val c = H6Theme.colors

    // The text field below is disabled, so taps reach this Row's clickable, which opens the
    // dialog.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable { open = true },
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The disabled colours are overridden so the field looks like a normal input instead of
        // greyed out.
        OutlinedTextField(
            value = Dates.br(date),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false,
            readOnly = true,
            label = { Text(label) },
            trailingIcon = {
                Icon(
                    Icons.Rounded.CalendarMonth,
                    contentDescription = null,
                    tint = c.text2,
                )
            },
            shape = H6Radius.field,
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = c.text,
                disabledContainerColor = c.surface2,
                disabledBorderColor = c.border,
                disabledTrailingIconColor = c.text2,
                disabledLabelColor = c.text2,
            ),
        )
    }

    // Passes onChange straight through as onPick; the dialog closes because OK also calls
    // onDismiss, which clears open.
    if (open) H6DatePickerDialog(date, onDismiss = { open = false }, onPick = onChange)
}

/**
 * Money amount input that treats the typed digits as cents, shown with an
 * "R$ " prefix.
 */
@Composable
fun MoneyTextField(
    value: Double,
    onChange: (Double) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    val c = H6Theme.colors
    val text = Money.plain(value)
    // The text is rebuilt from value on every recomposition, and the caret is pinned to the end so
    // new digits append. For example, if the shown digits are 1234 and 5 is typed, the digits
    // become 12345, which are read as 12345 cents.
    val asTextField = TextFieldValue(text, selection = TextRange(text.length))
    // Deleting every digit leaves an empty string, so toLongOrNull gives null and the amount
    // becomes zero. Leading zeros are trimmed before the 11-digit cap, so they never use up digit
    // slots. Eleven digits always fit in a Long.
    OutlinedTextField(
        value = asTextField,
        onValueChange = { tfv ->
            // Keep only digits, drop leading zeros, cap at 11 and read them as cents.
            val digits = tfv.text.filter { it.isDigit() }.trimStart('0').take(11)
            onChange(Money.fromCents(digits.toLongOrNull() ?: 0L))
        },
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        prefix = { Text("R$ ", color = c.text2) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = H6Radius.field,
        textStyle = MoneyText.row.copy(color = c.text),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.text,
            unfocusedTextColor = c.text,
            unfocusedContainerColor = c.surface2,
            focusedContainerColor = c.surface2,
            focusedBorderColor = c.primary,
            unfocusedBorderColor = c.border,
        ),
    )
}

/**
 * Three quick-jump chips for "yesterday / today / tomorrow".
 */
@Composable
fun DateShortcuts(
    selected: LocalDate,
    onPick: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Today is read again on every composition. A chip is highlighted only when selected equals
    // its date, so any other date leaves all three chips unselected.
    val today = Dates.today()
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(dp8), verticalAlignment = Alignment.Top) {
        listOf(
            "Ontem" to today.minusDays(1),
            "Hoje" to today,
            "Amanhã" to today.plusDays(1),
        ).forEach { (label, date) ->
            H6Chip(label, selected == date, { onPick(date) })
        }
    }
}
