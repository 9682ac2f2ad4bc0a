/*
 * Builds a calendar screen that shows a month switcher, a grid of the month's days, a header for
 * the chosen day and that day's transactions. CalendarScreen gets a CalendarViewModel from the app
 * container and collects its state and month flows. It keeps the selected date in local state, and
 * that state is rebuilt whenever the month changes. MonthGrid and the header both look days up in
 * the same map, keyed by Dates.iso(date), so the map's keys must use that format. MonthGrid lays
 * out Sunday-first weeks, and DatesExtra formats the header date with the PtBR locale.
 */
package br.com.zenteria.h6finance.ui.screens.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.CalendarDay
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.PtBR
import br.com.zenteria.h6finance.ui.components.TransactionRow
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.navigation.LocalNavState
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Theme

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * Reads prefs.hideValues on every recomposition and passes it to each transaction row, so changing
 * that preference updates the rows without reloading data.
 */
@Composable
fun CalendarScreen(nav: NavController, prefs: AppPrefs) {
    // The factory only runs when the current ViewModel store has no CalendarViewModel yet. The
    // container is captured at that first creation, and later recompositions reuse the same
    // instance.
    val container = LocalAppContainer.current
    val vm: CalendarViewModel = viewModel(
        factory = viewModelFactory { initializer { CalendarViewModel(container) } }
    )
    // Both the State holders and their delegated values are kept. The holders are passed whole to
    // the item classes below, while the delegated values are read directly in this function.
    val stateHolder = vm.state.collectAsStateWithLifecycle()
    val state by stateHolder
    val monthState = vm.month.collectAsStateWithLifecycle()
    val month by monthState
    // navState is the shared navigation state handed to the transaction rows, while nav is used
    // only for the back action.
    val navState = LocalNavState.current
    val c = H6Theme.colors

    // Keyed on month, so switching months discards the old selection. The current month starts on
    // today, and any other month starts on its first day. For example, moving to March 2025 from a
    // different month selects 2025-03-01.
    val selectedState = remember(month) {
        mutableStateOf(if (month == Dates.currentMonth()) Dates.today() else month.atDay(1))
    }
    val selected by selectedState
    // A null data value, whether still loading or failed, becomes an empty map. The grid then
    // shows no dots and the header shows no amount card.
    val days = state.data ?: emptyMap()
    // Null when the selected date has no entry in the map. That hides the amount card and leaves
    // the transaction list empty.
    val selDay = days[Dates.iso(selected)]

    Column(modifier = Modifier.fillMaxSize()) {
        H6TopBar(title = "Calendário", onBack = { nav.popBackStack() })

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 60.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Navegação de mês; grade com legenda (ou skeleton/erro).
            item { with(CalendarMonthSwitcherItem(vm, monthState)) { Content() } }
            // Receives the mutable selection holder together with the day map and the month
            // holder, not just their current values.
            item { with(CalendarStateItem(vm, stateHolder, days, selectedState, monthState, c)) { Content() } }

            // Cabeçalho do dia selecionado.
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().background(c.surface2).padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        DatesExtra.formatFull(selected),
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.Bold,
                        color = c.text,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The card shows whichever side is larger, and a tie goes to pagar. For
                    // example, pagar 100 and receber 250 shows 250 on the receber background in
                    // the ok color.
                    selDay?.let {
                        Card(
                            shape = RoundedCornerShape(6.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = (if (it.pagar >= it.receber) c.pagarBg else c.receberBg),
                            ),
                        ) {
                            Text(
                                Money.fmtShort(if (it.pagar >= it.receber) it.pagar else it.receber),
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                fontWeight = FontWeight.Bold,
                                color = (if (it.pagar >= it.receber) c.pagar else c.ok),
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }

            val itens = selDay?.itens ?: emptyList()
            // The empty-day message only appears after data has loaded. While data is null,
            // nothing is listed below the header.
            if (itens.isEmpty() && state.data != null) {
                item {
                    Text(
                        "Nenhum vencimento neste dia",
                        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                        textAlign = TextAlign.Center,
                        color = H6Theme.colors.text3,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Keys must be unique within the LazyColumn. The "c_" prefix sets these apart from
            // other keys, but two items sharing an id on the same day would still collide.
            items(itens, key = { "c_${it.id}" }) { t ->
                TransactionRow(t, hidden = prefs.hideValues, onClick = { navState.openEditor(transaction = t) })
            }
        }
    }
}

/**
 * Draws a Sunday-first grid for month. Each cell is a square, and a cell with an entry in days
 * shows a dot for a positive pagar and another for a positive receber. Tapping any real day passes
 * its date to onSelect. The component holds no selection of its own, so selected must be fed back
 * by the caller.
 */
@Composable
internal fun MonthGrid(
    month: YearMonth,
    days: Map<String, br.com.zenteria.h6finance.core.model.CalendarDay>,
    selected: LocalDate,
    onSelect: (LocalDate) -> Unit,
) {
    val c = H6Theme.colors
    val today = Dates.today()
    val first = month.atDay(1)
    // DayOfWeek.value runs from Monday=1 to Sunday=7, so taking it modulo 7 maps Sunday to 0. The
    // result is the number of blank cells before day 1. For example, a month starting on a
    // Wednesday gets 3 blank cells.
    val startOffset = first.dayOfWeek.value % 7 // domingo=0
    val len = month.lengthOfMonth()
    val cellCount = startOffset + len
    // Ceiling division by 7. For example, a 31-day month starting on a Saturday has offset 6 and
    // 37 cells, giving (37+6)/7 = 6 rows.
    val rows = (cellCount + 6) / 7

    Column {
        Row(Modifier.fillMaxWidth()) {
            // The labels start on Sunday to match the offset computed above. Changing the week
            // start means changing both places.
            listOf("D", "S", "T", "Q", "Q", "S", "S").forEach { wd ->
                Text(
                    wd,
                    modifier = Modifier.weight(1f).padding(vertical = 6.dp),
                    textAlign = TextAlign.Center,
                    color = c.text2,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        for (r in 0 until rows) {
            Row(Modifier.fillMaxWidth()) {
                for (col in 0 until 7) {
                    val idx = r * 7 + col
                    // Converts a cell index into a day number. With offset 3, cell 0 gives -2 and
                    // cell 3 gives day 1.
                    val dayNum = idx - startOffset + 1
                    Box(
                        modifier = Modifier.weight(1f).aspectRatio(1f).padding(2.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Cells outside the month stay as empty boxes. They still take their
                        // weighted width, so the seven columns stay aligned.
                        if (dayNum in 1..len) {
                            val date = month.atDay(dayNum)
                            val cd = days[Dates.iso(date)]
                            val isSel = date == selected
                            val isToday = date == today
                            // The selected day gets a primary-color fill. Today gets only a
                            // border, and the border is dropped when today is also selected.
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(if (isSel) c.primary else androidx.compose.ui.graphics.Color.Transparent)
                                    .then(
                                        if (isToday && !isSel)
                                            Modifier.border(1.5.dp, c.primary, RoundedCornerShape(12.dp))
                                        else Modifier
                                    )
                                    .clickable { onSelect(date) }
                                    .semantics {
                                        // Lists the weekday and day, then adds each amount only
                                        // when it is above zero. Missing or zero amounts are left
                                        // out.
                                        contentDescription = buildString {
                                            append(Dates.weekdayDay(date))
                                            // The cd!! is only reached after the amount has been
                                            // read as above zero, and that check already required
                                            // cd to be non-null.
                                            if ((cd?.pagar ?: 0.0) > 0.0) append(", a pagar ${Money.format(cd!!.pagar)}")
                                            if ((cd?.receber ?: 0.0) > 0.0) append(", a receber ${Money.format(cd!!.receber)}")
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center,
                            ) {
                                Text(
                                    "$dayNum",
                                    color = if (isSel) androidx.compose.ui.graphics.Color.White else c.text,
                                    fontWeight = if (isToday || isSel) FontWeight.Bold else FontWeight.Normal,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // On the selected cell the dots turn white so they stay visible
                                // against the primary fill.
                                Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                                    if ((cd?.pagar ?: 0.0) > 0.0)
                                        Box(Modifier.size(5.dp).clip(CircleShape).background(if (isSel) androidx.compose.ui.graphics.Color.White else c.pagar))
                                    if ((cd?.receber ?: 0.0) > 0.0)
                                        Box(Modifier.size(5.dp).clip(CircleShape).background(if (isSel) androidx.compose.ui.graphics.Color.White else c.receber))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Datas por extenso (ex.: "Segunda-feira, 5 de maio"). */
private object DatesExtra {
    /**
     * The pattern gives the full weekday name, the day number, a literal "de" and the full month
     * name.
     */
    private val full = DateTimeFormatter.ofPattern("EEEE, d 'de' MMMM", PtBR)

    /**
     * Uppercases only the first character, using PtBR casing rules, and leaves the rest of the
     * formatted text unchanged.
     */
    fun formatFull(d: LocalDate): String = d.format(full).replaceFirstChar { it.uppercase(PtBR) }
}
