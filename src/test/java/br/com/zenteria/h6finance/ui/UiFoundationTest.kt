/*
 * Plain JVM unit tests, with no Android runner, for the shared UI helpers: money formatting and
 * cent conversion, date parsing and labels, the `Loadable` state that `launchLoad` drives, the
 * single-slot `ToastController` and the mapping of server routes to local ones.
 */
package br.com.zenteria.h6finance.ui

import br.com.zenteria.h6finance.core.net.ApiError
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.components.ToastKind
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.navigation.mapServerRoute
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.launchLoad
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules of the UI foundation that every screen rests on: money, dates, the load state, the toast slot and server routes. */
class UiFoundationTest {

    @Test
    fun moneyIsShownInReaisAndKeptInCents() {
        // Uses a dot for thousands and a comma for decimals.
        assertEquals("R$ 1.234,56", Money.format(1234.56))
        // For negatives the minus comes before "R$", with no space.
        assertEquals("-R$ 0,05", Money.format(-0.05))
        // `formatSigned` puts a spaced minus sign before the amount.
        assertEquals("− R$ 10,00", Money.formatSigned(-10.0))
        // `fmtShort` scales thousands to "mil" with one decimal: 1234 becomes "1,2 mil".
        assertEquals("R$ 1,2 mil", Money.fmtShort(1_234.0))
        assertEquals(1999L, Money.toCents(19.99)) // 1998.999… in binary, rounded to the cent
        // The delta of 0.0 requires 1999 cents to come back as exactly 19.99.
        assertEquals(19.99, Money.fromCents(1999), 0.0)
    }

    @Test
    fun datesParseServerTextAndTitleMonthsInPortuguese() {
        // Only the date part of an ISO timestamp is kept.
        assertEquals(LocalDate.of(2024, 3, 5), Dates.parse("2024-03-05T10:00:00Z"))
        // The day-first Brazilian form is not accepted and gives null.
        assertNull(Dates.parse("05/03/2024"))
        // `parseMonth` accepts a full date and keeps its year and month.
        assertEquals(YearMonth.of(2024, 3), Dates.parseMonth("2024-03-05"))
        assertEquals("Março 2026", Dates.monthTitle(YearMonth.of(2026, 3)))
        assertEquals("fev/2026", Dates.monthShortYear(YearMonth.of(2026, 2)))
        assertEquals("05/03/2024", Dates.br("2024-03-05"))
        assertEquals("Atrasado", Dates.groupLabel(Dates.today(), overdue = true))
        assertEquals("Amanhã", Dates.groupLabel(Dates.today().plusDays(1), overdue = false))
        // January 31 plus one month is clamped to February 28, since 2026 is not a leap year.
        assertEquals(LocalDate.of(2026, 2, 28), Dates.addMonths(LocalDate.of(2026, 1, 31), 1))
    }

    @Test
    fun loadableLoadsThenRefreshKeepsDataAndAnErrorDoesNotHideIt() {
        // `Unconfined` runs the launched load inline, so each state change is visible right after
        // the call that caused it.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val state = MutableStateFlow(Loadable<String>())
        val first = CompletableDeferred<ApiResult<String>>()
        state.launchLoad(scope) { first.await() }
        // While the first result is pending and there is no data yet, the skeleton shows.
        assertTrue(state.value.showSkeleton)
        first.complete(ApiResult.Ok("mês", fromCache = true))
        // A cached result clears `loading` and sets `offline`.
        assertEquals(Loadable("mês", loading = false, offline = true), state.value)

        val again = CompletableDeferred<ApiResult<String>>()
        // A refresh keeps the old data and sets `refreshing` instead of `loading`.
        state.launchLoad(scope, refresh = true) { again.await() }
        assertTrue(state.value.refreshing && !state.value.loading && state.value.data == "mês")
        again.complete(ApiResult.Err(ApiError(500, "SERVER", "Falhou")))
        assertEquals("Falhou", state.value.error?.message)
        assertEquals("mês", state.value.data)
        // The error is stored but not shown as an error screen, because data is already on screen.
        assertFalse(state.value.showError || state.value.refreshing)

        val empty = MutableStateFlow(Loadable<String>())
        // With no data at all, the same kind of failure does show the error state.
        empty.launchLoad(scope) { ApiResult.Err(ApiError(0, "OFFLINE", "Sem conexão")) }
        assertTrue(empty.value.showError)
    }

    @Test
    fun toastSlotHoldsTheLatestAndDismisses() {
        val toast = ToastController()
        var undone = false
        toast.success("Salvo")
        toast.show("Excluído", ToastKind.INFO, actionLabel = "Desfazer", onAction = { undone = true })
        // `success` then `show` leaves only the second toast in the slot.
        val shown = toast.current!!
        assertEquals("Excluído" to ToastKind.INFO, shown.message to shown.kind)
        shown.onAction!!()
        assertTrue(undone)
        toast.error("Excluído")
        assertTrue(toast.current!!.id != shown.id) // the same text again is a new toast
        // After `dismiss` the slot is empty.
        toast.dismiss()
        assertNull(toast.current)
    }

    @Test
    fun serverRoutesMapToLocalOnesKeepingTheClientCode() {
        // The scheme form with a capitalised "Cliente" maps to the local client route with its
        // code kept as written.
        assertEquals("client/CL-7Q", mapServerRoute("h6finance://Cliente/CL-7Q"))
        // The path form of the client list maps to the clients route; the segment after it does
        // not change that.
        assertEquals(Routes.CLIENTS, mapServerRoute("/clientes/Financeiro"))
        // An unknown route gives null.
        assertNull(mapServerRoute("#desconhecida"))
    }
}
