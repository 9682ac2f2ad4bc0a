/*
 * Shows a full-screen lock and hands onUnlocked to Biometrics.prompt, or calls it directly when
 * biometrics can't be used. A local prompt() helper is shared by the launch effect and the unlock
 * button, so every retry goes through the same availability check. Error messages from the prompt
 * land in lockError, which recomposes the screen to show them under the subtitle. This composable
 * keeps no unlocked flag itself, so the caller decides when to drop it.
 */
package br.com.zenteria.h6finance.security

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity

import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.core.util.findActivity
import br.com.zenteria.h6finance.ui.components.BrandBackground
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.screens.onboarding.BrandMark
import br.com.zenteria.h6finance.ui.theme.H6Theme

/**
 * Bloqueio do app: cobre o conteúdo, consome os toques e dispara o prompt
 * biométrico assim que aparece. O botão "voltar" manda a task pro fundo.
 */
@Composable
fun LockScreen(
    onUnlocked: () -> Unit,
) {
    val c = H6Theme.colors
    val context = LocalContext.current
    // Resolved once per context; anything that isn't a FragmentActivity becomes null, which
    // prompt() treats as biometrics being unavailable and so unlocks.
    val activity: FragmentActivity? = remember(context) { context.findActivity() as? FragmentActivity }
    // Null means no error line is drawn; the prompt's error callback fills it with the message to
    // display.
    var lockError by remember { mutableStateOf<String?>(null) }
    // Read here because stringResource only works during composition, while prompt() runs later
    // from the effect or a click.
    val promptTitle = stringResource(R.string.biometric_prompt_title)
    val promptSubtitle = stringResource(R.string.biometric_prompt_subtitle)

    fun prompt() {
        if (activity != null && Biometrics.isAvailable(activity)) {
            Biometrics.prompt(activity, promptTitle, promptSubtitle, onUnlocked) { lockError = it }
        } else {
            // Biometria indisponivel: nao tranca o app pra sempre.
            onUnlocked()
        }
    }

    // With a null activity the back press is still consumed, just with no effect, so back can
    // never reach the locked content.
    BackHandler(enabled = true) { activity?.moveTaskToBack(true) }
    // The Unit key makes the prompt open once when the screen enters composition, not again when
    // lockError changes and triggers recomposition.
    LaunchedEffect(Unit) { prompt() }

    // The empty tap handler swallows taps so they don't fall through to the screen underneath.
    BrandBackground(modifier = Modifier.pointerInput(Unit) { detectTapGestures(onTap = {}) }) {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Paired with the weighted spacer below, this splits the free height evenly, centering
            // the brand block and pushing the button to the bottom.
            Spacer(Modifier.weight(1f))

            BrandMark(size = 96.dp)

            Spacer(Modifier.height(24.dp))
            Text(
                stringResource(R.string.lock_title),
                style = MaterialTheme.typography.headlineSmall,
                color = c.text,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.lock_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = c.text2,
                textAlign = TextAlign.Center,
            )
            // The error block, including its spacing, appears only while there is a message.
            lockError?.let {
                Spacer(Modifier.height(10.dp))
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = c.danger,
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.weight(1f))

            Box(modifier = Modifier.fillMaxWidth()) {
                // Lets the user retry after cancelling or failing the first prompt.
                GradientButton(
                    text = stringResource(R.string.lock_unlock),
                    onClick = { prompt() },
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Rounded.Fingerprint,
                )
            }
        }
    }
}
