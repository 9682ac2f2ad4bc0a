/*
 * Adapts the view model's finance and month state into ClientsFinanceSection. Month changes and
 * retry go back to the view model, and client taps go to the NavController.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.ClientsFinance
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.screens.common.Loadable

import java.time.YearMonth

@Composable
internal fun LazyItemScope.ClientsFinanceItem(
    financeState: State<Loadable<ClientsFinance>>,
    monthState: State<YearMonth>,
    vm: ClientsViewModel,
    hidden: Boolean,
    nav: NavController,
    segment: Int,
) {
    // segment 2 opens the section on tab index 1; every other segment value starts at tab 0.
    ClientsFinanceSection(
        state = financeState.value, month = monthState.value, onMonth = vm::setMonth,
        hidden = hidden, onRetry = { vm.loadFinance() }, onOpenClient = { nav.navigate(Routes.client(it)) },
        startTab = if (segment == 2) 1 else 0,
    )
}
