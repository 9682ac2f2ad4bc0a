package br.com.zenteria.h6finance.ui.screens.notifications

import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.AppNotification
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.navigation.mapServerRoute
import br.com.zenteria.h6finance.ui.navigation.navigateTab
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Marca como lida (se aplicável) e navega para a rota sugerida pelo
 *  servidor (`data.rota|route|deep_link`), mapeada por mapServerRoute. */
internal fun openRoute(
    viewModel: NotificationsViewModel,
    navController: NavController,
    n: AppNotification,
    unread: Boolean,
) {
    // Marked read before the route is checked, so a notification without a usable route still
    // counts as read.
    if (unread) viewModel.markRead(n)
    val data = n.data as? JsonObject
    // The first key present wins even when its value is not a primitive; a JSON null or an object
    // there gives no route.
    val raw = ((data?.get("rota") ?: data?.get("route") ?: data?.get("deep_link"))
        as? JsonPrimitive)?.contentOrNull
    // Navigates only when mapServerRoute gives a route; otherwise nothing happens. A tab is opened as a tab.
    val route = raw?.let { mapServerRoute(it) }
    if (route != null) if (route in Routes.tabs) navController.navigateTab(route) else navController.navigate(route)
}
