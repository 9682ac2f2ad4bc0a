package br.com.zenteria.h6finance

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.session.SessionState
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.notifications.PushManager
import br.com.zenteria.h6finance.ui.navigation.AppRoot
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {

    private val container: AppContainer
        get() = (application as H6FinanceApp).container

    /** Fail-safe: a splash nunca fica indefinidamente. */
    @Volatile
    private var splashTimedOut = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A splash nativa fica ativa só enquanto a sessão carrega.
        splash.setKeepOnScreenCondition {
            // Polled while the splash is shown; either a finished session or the timeout releases
            // it.
            container.session.state.value is SessionState.Loading && !splashTimedOut
        }
        lifecycleScope.launch {
            delay(1500)
            splashTimedOut = true
        }

        // A recreated activity (savedInstanceState not null) keeps the session already started, so
        // start runs only once per fresh launch.
        if (savedInstanceState == null) {
            lifecycleScope.launch { container.session.start() }
        }

        handleIntent(intent)

        setContent {
            // AppPrefs() defaults apply until the settings flow emits its first value.
            val prefsState = container.settings.prefs.collectAsState(initial = AppPrefs())
            val prefs = prefsState.value
            // Reruns only when secureScreen changes; any value other than true clears the flag.
            LaunchedEffect(prefs.secureScreen) {
                // Bloqueia capturas de tela quando a preferência está ativa
                if (prefsState.value.secureScreen == true) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }
            }
            AppRoot(container = container, prefs = prefs)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest one.
        setIntent(intent)
        handleIntent(intent)
    }

    /** Web-callback (h6finance://auth#token=...) ou deep-link de notificação push. */
    private fun handleIntent(intent: Intent?) {
        val pushLink = intent?.extras?.let { extras ->
            PushManager.linkFrom(
                mapOf(
                    "deep_link" to extras.getString("deep_link"),
                    "rota" to extras.getString("rota"),
                ),
            )
        }
        // The intent's data URI wins over a push link; with neither, nothing is handled.
        val uri = intent?.data ?: pushLink?.let { Uri.parse(it) } ?: return
        if (uri.scheme != "h6finance") return
        if (uri.host == "auth") {
            val token = uri.getQueryParameter("token")
                ?: uri.fragment?.substringAfter("token=", "")?.takeIf { it.isNotBlank() }
            val error = uri.getQueryParameter("error")
            if (!token.isNullOrBlank()) {
                lifecycleScope.launch {
                    val ok = container.session.loginWithToken(token)
                    if (!ok) {
                        Toast.makeText(this@MainActivity, "Não foi possível entrar com a Apple.", Toast.LENGTH_LONG)
                            .show()
                    }
                }
            } else if (!error.isNullOrBlank()) {
                Toast.makeText(this, "Login com Apple cancelado.", Toast.LENGTH_SHORT).show()
            }
        } else {
            container.pendingDeepLink.value = uri
        }
        // consome o deep link para não reprocessar
        intent?.data = null
    }
}
