package br.com.zenteria.h6finance.ui.screens.common

import androidx.compose.animation.Crossfade
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.net.ApiError
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.components.ErrorState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Shared state for screens that load data: the loaded [data], loading and refreshing flags,
 * the last [error] and whether the app is [offline].
 */
data class Loadable<T>(
    val data: T? = null,
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: ApiError? = null,
    val offline: Boolean = false,
) {
    /** True while loading with nothing to show yet. */
    val showSkeleton: Boolean get() = loading && data == null
    /** True when we have nothing to show and an error to explain it. */
    val showError: Boolean get() = error != null && data == null
}

/** Fornece o AppContainer à árvore de composição; falha se não houver provedor. */
val LocalAppContainer = compositionLocalOf<AppContainer> {
    error("AppContainer não fornecido")
}

/**
 * Idioma único de load. Com [refresh]=false é o carregamento inicial
 * (marca loading). Com [refresh]=true não marca loading, liga [Loadable.refreshing]
 * e o dado anterior permanece no estado. Um resultado do cache offline liga [Loadable.offline].
 */
fun <T> MutableStateFlow<Loadable<T>>.launchLoad(
    scope: CoroutineScope,
    refresh: Boolean = false,
    block: suspend () -> ApiResult<T>,
): Job {
    // Clears the old error before the block runs, and leaves data untouched so a refresh keeps
    // showing it.
    update { it.copy(loading = !refresh, refreshing = refresh, error = null) }
    return scope.launch {
        when (val r = block()) {
            is ApiResult.Ok ->
                update { it.copy(data = r.data, loading = false, refreshing = false, error = null, offline = r.fromCache) }
            is ApiResult.Err ->
                update { it.copy(loading = false, refreshing = false, error = r.error) }
        }
    }
}

/** Mesmo [launchLoad], na forma `launchLoad(_state, scope, refresh) { … }`. */
@JvmName("launchLoadInto")
fun <T> launchLoad(
    state: MutableStateFlow<Loadable<T>>,
    scope: CoroutineScope,
    refresh: Boolean = false,
    block: suspend () -> ApiResult<T>,
): Job = state.launchLoad(scope, refresh, block)

/** Skeleton → erro → dado, com crossfade e Retry embutido no [ErrorState]. */
@Composable
fun <T> LoadableContent(
    state: Loadable<T>,
    onRetry: () -> Unit,
    skeleton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    error: (@Composable (ApiError) -> Unit)? = null,
    content: @Composable (T) -> Unit,
) {
    // Data outranks error: once data exists, no error replaces it.
    val phase = when {
        state.data != null -> 2
        state.showError -> 1
        else -> 0
    }
    // Animates only on phase changes; new data within phase 2 swaps without a crossfade.
    Crossfade(targetState = phase, modifier = modifier, label = "loadable") { p ->
        when (p) {
            // During a fade the outgoing phase reads the current state, so its data or error may
            // be null; the skeleton fills that gap.
            2 -> state.data?.let { content(it) } ?: skeleton()
            1 -> state.error?.let { e ->
                if (error != null) error(e) else ErrorState(e.message, onRetry = onRetry)
            } ?: skeleton()
            else -> skeleton()
        }
    }
}
