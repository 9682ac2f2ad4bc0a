/*
 * Renders two settings switches whose checked state comes from the passed preferences. Every write
 * is launched in the given coroutine scope through small use-case classes built from the
 * container. Turning biometrics on goes through the system biometric prompt first and saves only
 * on success. Turning it off, and any change to the screen-capture lock, saves at once.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.ScreenLockPortrait
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.core.util.findActivity
import br.com.zenteria.h6finance.security.Biometrics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Card de biometria e tela segura. Ligar a biometria pede a digital/rosto antes de gravar;
 * desligar e a tela segura gravam na hora (preferências locais).
 */
@Composable
internal fun ColumnScope.SecurityBiometricCard(
    bioAvailable: Boolean,
    prefs: AppPrefs,
    context: Context,
    scope: CoroutineScope,
    container: AppContainer,
    haptics: Haptics,
) {
    SwitchRow(
        icon = Icons.Rounded.Fingerprint,
        title = "Desbloqueio por biometria",
        subtitle = if (bioAvailable) "Pede digital ou rosto ao abrir o app" else "Indisponível neste aparelho",
        checked = prefs.biometricEnabled,
        onChange = { on ->
            if (on) {
                // The prompt needs this composable to sit inside a FragmentActivity. On error
                // nothing is saved, so the switch, bound to prefs, stays off and only the reject
                // haptic plays.
                Biometrics.prompt(
                    context.findActivity() as FragmentActivity,
                    "Ativar biometria",
                    "Confirme para usar a biometria no H6FINANCE",
                    onSuccess = { scope.launch { SecurityBiometricEnable(container).run(); haptics.confirm() } },
                    onError = { haptics.reject() },
                )
            } else {
                scope.launch { SecurityBiometricDisable(container).run() }
            }
        },
        enabled = bioAvailable,
    )
    // Unlike the biometric switch, this one is always enabled and writes the new value with no
    // confirmation.
    SwitchRow(
        icon = Icons.Rounded.ScreenLockPortrait,
        title = "Bloquear capturas de tela",
        subtitle = "Esconde o conteúdo em capturas e nos apps recentes",
        checked = prefs.secureScreen,
        onChange = { on -> scope.launch { SecuritySecureScreenSave(container, on).run() } },
    )
}
