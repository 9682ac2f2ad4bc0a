/*
 * Chooses and draws the app's top-level screen from three observed flows (session state, app-lock
 * flag and blocking notice) plus a saved splash flag and the onboarding preference. AppRoot
 * applies the theme and shares the toast controller and container with descendants. It then picks
 * one screen in strict order: a blocking notice first, then the first-launch splash, then a screen
 * for the session state. Toasts and the biometric lock are layered on top. BlockingScreen draws
 * the full-screen update or maintenance notice and sends its retry back to AppRoot's coroutine
 * scope.
 */
package br.com.zenteria.h6finance.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.session.BlockingNotice
import br.com.zenteria.h6finance.core.session.SessionState
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.security.LockScreen
import br.com.zenteria.h6finance.ui.components.BrandBackground
import br.com.zenteria.h6finance.ui.components.ErrorState
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.IconBubble
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.components.ToastHost
import br.com.zenteria.h6finance.ui.screens.auth.AuthScreen
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.screens.onboarding.AnimatedSplash
import br.com.zenteria.h6finance.ui.screens.onboarding.OnboardingScreen
import br.com.zenteria.h6finance.ui.theme.H6FinanceTheme
import br.com.zenteria.h6finance.ui.theme.H6Theme

/**
 * Raiz da UI:
 *  - aplica o tema das preferências;
 *  - fornece o controlador de toasts e o container aos descendentes;
 *  - observa a sessão local e decide entre Onboarding → Login → App;
 *  - bloqueia a tela quando a sessão exige atualização/manutenção
 *    (o usuário só pode abrir a Play Store ou tentar novamente).
 */
@Composable
fun AppRoot(container: AppContainer, prefs: AppPrefs) {
    // The theme is read from `prefs.theme` on each recomposition, so a theme change shows only
    // when the caller passes a `prefs` holding the new value.
    H6FinanceTheme(prefs.theme) {
        // These three collections pause while the lifecycle is below STARTED, so a state change in
        // the background is drawn only after the screen returns.
        val session by container.session.state.collectAsStateWithLifecycle()
        val locked by container.appLock.locked.collectAsStateWithLifecycle()
        val blocking by container.session.blocking.collectAsStateWithLifecycle()
        // `remember` keeps one controller across recompositions but not across activity
        // recreation, unlike `splashDone` below.
        val toast = remember { ToastController() }
        // Salvo entre recriações para o splash não repetir.
        var splashDone by rememberSaveable { mutableStateOf(false) }
        // Coroutines started here are cancelled when AppRoot leaves the composition, including
        // pending refreshes.
        val scope = rememberCoroutineScope()

        // Descendants read the toast controller and container from these locals instead of
        // receiving them as parameters.
        CompositionLocalProvider(
            LocalToast provides toast,
            LocalAppContainer provides container,
        ) {
            // Fundo da marca atrás de toda a árvore.
            BrandBackground {
                // Revalida a sessão ao voltar ao primeiro plano.
                LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
                    // The resume refresh calls `refresh()` with its default argument, while both
                    // retry buttons pass `true`.
                    scope.launch { container.session.refresh() }
                }

                // Copying the delegated `blocking` into a local lets the `!= null` check
                // smart-cast it to `BlockingNotice` for the call below.
                val currentBlocking = blocking
                // Insets are applied once here, so the content, toast and lock overlay all share
                // the same padded area. Later children are drawn above earlier ones, so the lock
                // screen covers the toast.
                Box(
                    Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .navigationBarsPadding(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Branch order matters. With a notice present and `splashDone` still false,
                    // the blocking screen shows and the splash never starts. Because `splashDone`
                    // stays false, the splash plays once the notice clears.
                    when {
                        // While `blocking` is non-null, the session and splash branches are never
                        // reached, whatever the session state is.
                        currentBlocking != null -> BlockingScreen(
                            notice = currentBlocking,
                            onRetry = { scope.launch { container.session.refresh(true) } },
                        )
                        // Splash apenas na primeira carga da raiz (inicialização);
                        // não repete a cada troca de tela/aba.
                        !splashDone -> AnimatedSplash(ready = session !is SessionState.Loading) { splashDone = true }
                        else -> when (val current = session) {
                            is SessionState.Loading ->
                                AnimatedSplash(ready = false) {}

                            // Onboarding só antes do login, uma vez (AppPrefs.onboardingDone).
                            is SessionState.LoggedOut -> if (!prefs.onboardingDone) {
                                OnboardingScreen {
                                    // Nothing navigates here. The screen changes only when `prefs`
                                    // emits the saved flag, because this root renders from
                                    // `session` and `prefs` alone.
                                    scope.launch { container.settings.setOnboardingDone() }
                                }
                            } else {
                                // There is no success callback. The root switches to MainScaffold
                                // only when `session` becomes `LoggedIn`.
                                AuthScreen()
                            }

                            is SessionState.LoggedIn -> MainScaffold(
                                container = container,
                                boot = current.boot,
                                offline = current.fromCache,
                                prefs = prefs,
                            )

                            is SessionState.Error -> ErrorState(
                                message = current.message,
                                onRetry = { scope.launch { container.session.refresh(true) } },
                            )
                        }
                    }

                    // Toasts sobre o conteúdo, acima da barra inferior.
                    ToastHost(toast, Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp))

                    // Gate de biometria sobre tudo.
                    if (locked && session is SessionState.LoggedIn) LockScreen(onUnlocked = { container.appLock.unlock() })
                }
            }
        }
    }
}

/** Tela bloqueante de atualização obrigatória ou manutenção. */
@Composable
private fun BlockingScreen(notice: BlockingNotice, onRetry: () -> Unit) {
    // `c` is a short alias for the theme colour set used throughout this screen.
    val c = H6Theme.colors
    val context = LocalContext.current
    // An enabled handler with an empty body consumes system back presses while this screen is
    // composed, so back does not close the activity.
    BackHandler(enabled = true) { /* fluxo bloqueante: sem saída pela UI */ }
    Box(
        Modifier.fillMaxSize().background(c.bg).padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        // `spacedBy(12.dp)` puts 12 dp between every pair of children, including around the
        // Spacers below.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Only the Maintenance branch uses `onRetry`. The Upgrade branch offers only the store
            // link, so the user leaves that notice only through an update.
            when (notice) {
                is BlockingNotice.Upgrade -> {
                    IconBubble(Icons.Rounded.SystemUpdate, c.primary, size = 72.dp)
                    Text("Atualize o H6FINANCE", color = c.text, style = MaterialTheme.typography.headlineSmall)
                    Text(
                        notice.message,
                        color = c.text2,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    // This Spacer makes the gap between the message and the button 12 + 8 + 12 =
                    // 32 dp.
                    Spacer(Modifier.height(8.dp))
                    GradientButton(
                        text = "Abrir Google Play",
                        onClick = {
                            // Play Store nativa quando existir; web como fallback.
                            val opened = runCatching {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")),
                                )
                            }.isSuccess
                            if (!opened) {
                                // Any failure here is discarded, so with no store app and no
                                // browser the tap does nothing and shows no message.
                                runCatching {
                                    context.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"),
                                        ),
                                    )
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                is BlockingNotice.Maintenance -> {
                    // The warning colour sets maintenance apart from the primary-coloured upgrade
                    // notice.
                    IconBubble(Icons.Rounded.Build, c.warning, size = 72.dp)
                    Text("Em manutenção", color = c.text, style = MaterialTheme.typography.headlineSmall)
                    Text(
                        notice.message,
                        color = c.text2,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The callback runs AppRoot's `refresh(true)`. This screen stays until the
                    // blocking flow emits null.
                    GradientButton(
                        text = "Tentar novamente",
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
