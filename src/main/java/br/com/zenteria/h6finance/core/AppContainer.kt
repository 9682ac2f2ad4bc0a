/*
 * Wires the app's dependencies by hand in one in-memory object, building each service once and
 * sharing it. Storage objects come first. Then comes a single ApiClient fed with the token store,
 * cache and installed version, followed by repositories that all wrap that client. Last come
 * session, reminders and app lock, which combine repositories, stores and the shared scope. Kotlin
 * initialises these properties top to bottom, so each one may only reference properties declared
 * above it; billing is lazy and is built only on first access.
 */
package br.com.zenteria.h6finance.core

import android.app.Application
import android.net.Uri
import br.com.zenteria.h6finance.billing.PlayBillingManager
import br.com.zenteria.h6finance.core.data.AccountRepository
import br.com.zenteria.h6finance.core.data.AuthRepository
import br.com.zenteria.h6finance.core.data.BillingRepository
import br.com.zenteria.h6finance.core.data.ClientsRepository
import br.com.zenteria.h6finance.core.data.FinanceRepository
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.session.DataBus
import br.com.zenteria.h6finance.core.session.SessionManager
import br.com.zenteria.h6finance.core.store.OfflineCache
import br.com.zenteria.h6finance.core.store.SettingsStore
import br.com.zenteria.h6finance.core.store.TokenStore
import br.com.zenteria.h6finance.notifications.ReminderScheduler
import br.com.zenteria.h6finance.security.AppLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

/** Composição manual de dependências (container em memória). Um único ApiClient/sessão. */
class AppContainer(val app: Application) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and
     * Main.immediate runs work at once when the caller is already on the main thread.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val tokenStore = TokenStore(app)
    val cache = OfflineCache(app)
    val settings = SettingsStore(app)
    /** Versão instalada (versionName do manifesto), comparada à mínima exigida pelo servidor. */
    val appVersion: String = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: "1.0.0"
    /**
     * The one network client, shared by every repository below and by the session.
     */
    val api = ApiClient(tokenStore, cache, appVersion)

    val authRepo = AuthRepository(api)
    val accountRepo = AccountRepository(api)
    val financeRepo = FinanceRepository(api)
    val clientsRepo = ClientsRepository(api)
    val billingRepo = BillingRepository(api)

    val dataBus = DataBus()
    val reminders = ReminderScheduler(app, accountRepo)
    val session = SessionManager(api, tokenStore, cache, settings, accountRepo, authRepo, reminders, appScope, appVersion)
    val appLock = AppLock(settings, tokenStore, appScope)

    /** Inicializado sob demanda. */
    val billing by lazy { PlayBillingManager(app, billingRepo, session, appScope) }

    /** Deep link pendente. */
    val pendingDeepLink = MutableStateFlow<Uri?>(null)
}
