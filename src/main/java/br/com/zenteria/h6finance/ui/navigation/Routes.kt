/*
 * Holds the app's route strings and builders, a tab navigation helper, and a mapper from server
 * route text to local routes. Patterns with {codigo} or {reason} pair with builders that
 * URI-encode the argument. mapServerRoute strips prefixes, lowercases the first segment and
 * returns a Routes value or null.
 */
package br.com.zenteria.h6finance.ui.navigation

import android.net.Uri
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import java.util.Locale

/** Rotas. */
object Routes {
    const val HOME = "home"
    const val TRANSACTIONS = "transactions"
    const val CLIENTS = "clients"
    const val CLIENT = "client/{codigo}"
    const val CLIENT_EDIT = "client_edit?codigo={codigo}"
    const val MORE = "more"
    const val CATEGORIES = "categories"
    const val ACCOUNTS = "accounts"
    const val SECURITY = "security"
    const val EXPORT = "export"
    const val PAYWALL = "paywall?reason={reason}"
    const val GOALS = "goals"
    const val BUDGETS = "budgets"
    const val REPORTS = "reports"
    const val PROFILE = "profile"
    const val NOTIFICATIONS = "notifications"
    const val NOTIF_PREFS = "notif_prefs"
    const val JUROS = "juros"
    const val DIZIMO = "dizimo"
    const val CALENDAR = "calendar"

    val tabs = listOf(HOME, TRANSACTIONS, CLIENTS, MORE)

    /**
     * Uri.encode escapes '/', so code "a/b" becomes "a%2Fb" and stays one path segment.
     */
    fun client(codigo: String) = "client/${Uri.encode(codigo)}"
    fun clientEdit(codigo: String? = null) =
        if (codigo == null) "client_edit" else "client_edit?codigo=${Uri.encode(codigo)}"

    /** [reason] null gera a rota sem parametro. */
    fun paywall(reason: String? = null) =
        if (reason == null) "paywall" else "paywall?reason=${Uri.encode(reason)}"
}

/**
 * When no provider is present, reading this local gives a newly built AppNavState.
 */
val LocalNavState: ProvidableCompositionLocal<AppNavState> = staticCompositionLocalOf { AppNavState() }

/** Navega para uma aba, salvando e restaurando o estado da pilha. */
fun NavController.navigateTab(route: String) {
    navigate(route) {
        // Pops back to the start destination while saving the popped stack, so restoreState can
        // bring a tab's stack back, and launchSingleTop keeps the same route from stacking twice
        // on top.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/** Converte uma rota vinda do servidor (deep link, hash ou caminho) numa rota local; null se desconhecida. */
fun mapServerRoute(raw: String?): String? {
    if (raw == null || raw.isBlank()) return null
    val r = raw.trim().removePrefix("h6finance://").removePrefix("#").removePrefix("/")
    // For "Clientes/ABC?x=1", head is "clientes" and tail "ABC", giving client/ABC.
    val head = r.substringBefore('?').substringBefore('/').lowercase(Locale.ROOT)
    // Tail is empty when there is no '/'. Only the head is lowercased, so client codes reach
    // Routes.client as the server wrote them.
    val tail = r.substringAfter('/', "").substringBefore('?')
    // Raw "/" leaves an empty head and maps to HOME. "gestao/financeiro" maps to the list, not a
    // client.
    return when (head) {
        "", "home", "inicio", "dashboard" -> Routes.HOME
        "transactions", "transacoes", "lancamentos", "pagar", "receber" -> Routes.TRANSACTIONS
        "clients", "clientes", "gestao" ->
            if (tail.isBlank() || tail.equals("financeiro", ignoreCase = true)) Routes.CLIENTS else Routes.client(tail)
        "client", "cliente" -> if (tail.isBlank()) Routes.CLIENTS else Routes.client(tail)
        "more", "mais" -> Routes.MORE
        "accounts", "contas" -> Routes.ACCOUNTS
        "categories", "categorias" -> Routes.CATEGORIES
        "goals", "metas" -> Routes.GOALS
        "budgets", "orcamentos" -> Routes.BUDGETS
        "reports", "relatorios" -> Routes.REPORTS
        "calendar", "calendario" -> Routes.CALENDAR
        "notifications", "notificacoes" -> Routes.NOTIFICATIONS
        "paywall", "pro", "billing", "assinatura" -> Routes.paywall()
        else -> null
    }
}
