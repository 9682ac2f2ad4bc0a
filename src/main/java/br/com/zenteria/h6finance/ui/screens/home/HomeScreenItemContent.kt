/*
 * Sits between the home screen's dashboard state and its loaded layout: it reads the current
 * Loadable value, lets LoadableContent choose what to show, and only once a Dashboard exists
 * passes it with the other inputs unchanged to HomeScreenLoadedContent.
 */
package br.com.zenteria.h6finance.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.Dashboard
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.navigation.AppNavState
import br.com.zenteria.h6finance.ui.screens.common.Loadable
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent

import kotlinx.coroutines.CoroutineScope

/**
 * Conteúdo do `item {}` da LazyColumn: mostra o estado do dashboard via
 * `LoadableContent`, com o `onRetry` guardado em `remember(vm)` para recarregar.
 */
@Composable
internal fun HomeScreenItemContent(
    vm: HomeViewModel,
    state: State<Loadable<Dashboard>>,
    boot: Bootstrap,
    hidden: Boolean,
    prefs: AppPrefs,
    scope: CoroutineScope,
    container: AppContainer,
    navState: AppNavState,
    nav: NavController,
    confirming: MutableState<Transaction?>,
) {
    // Keying on vm keeps one lambda across recompositions, so LoadableContent gets a stable
    // onRetry, while a new view model gets a fresh lambda bound to it.
    val retry = remember(vm) { { vm.load() } }
    // Reading state.value here makes this composable recompose whenever the dashboard state
    // changes.
    LoadableContent(state.value, onRetry = retry, {}) { dash ->
        HomeScreenLoadedContent(
            boot = boot,
            dash = dash,
            hidden = hidden,
            prefs = prefs,
            scope = scope,
            container = container,
            navState = navState,
            nav = nav,
            confirming = confirming,
        )
    }
}
