package br.com.zenteria.h6finance.ui.screens.common

import br.com.zenteria.h6finance.core.net.ApiError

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
