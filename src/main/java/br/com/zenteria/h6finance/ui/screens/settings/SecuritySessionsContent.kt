/*
 * Renders the sessions card body from a nullable list state and lets the user revoke other
 * sessions. A null list shows a loading skeleton, an empty list shows a message, and otherwise
 * each session gets a row with an icon, name, platform and relative last-use time. The row for the
 * current device shows a status pill, and other rows show a revoke button. On success,
 * revokeSession removes the entry from the same MutableState, which recomposes the card.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.SessionInfo
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.components.IconBubble
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.components.StatusPill
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.theme.H6Colors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Conteúdo do card de sessões: lista os aparelhos conectados e permite encerrar os demais. */
@Composable
internal fun ColumnScope.SecuritySessionsContent(
    colors: H6Colors,
    sessions: MutableState<List<SessionInfo>?>,
    scope: CoroutineScope,
    container: AppContainer,
    toast: ToastController,
) {
    // Reading sessions.value here subscribes this composable to the state, so a successful revoke
    // redraws the list.
    val list = sessions.value
    if (list == null) {
        SkeletonList(rows = 2)
    } else if (list.isEmpty()) {
        Text(
            "Nenhuma sessão encontrada.",
            style = MaterialTheme.typography.bodySmall,
            color = colors.text2,
        )
    } else {
        list.forEach { s ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the exact platform string "web" gets the devices icon, and any other value,
                // including null, falls back to the smartphone icon.
                val icon =
                    if (s.platform ==
                        "web"
                    ) {
                        Icons.Rounded.Devices
                    } else {
                        Icons.Rounded.Smartphone
                    }
                IconBubble(icon, colors.receber, size = 36.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // The label falls back from device name to platform to the generic label, so a
                    // session with no name and platform "android" shows "android".
                    Text(
                        s.deviceName ?: s.platform ?: "Dispositivo",
                        color = colors.text,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // A null platform becomes an empty string, so the line then starts with " · "
                    // followed by the relative time.
                    Text(
                        text = "${s.platform ?: ""} · ${Dates.relative(s.lastUsedAt)}",
                        color = colors.text2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                if (s.current) {
                    StatusPill(text = "Este aparelho", tint = colors.success)
                } else {
                    // The coroutine runs in the caller's scope rather than one tied to this row,
                    // so it keeps running after the row leaves composition.
                    TextButton(onClick = {
                        scope.launch { revokeSession(container, s, toast, sessions) }
                    }) { revokeButtonLabel(colors) }
                }
            }
        }
    }
}

/** Encerra a sessão [s] no servidor e a tira da lista. */
private suspend fun revokeSession(
    container: AppContainer,
    s: SessionInfo,
    toast: ToastController,
    sessions: MutableState<List<SessionInfo>?>,
) {
    when (val r = container.accountRepo.revokeSession(s.id)) {
        is ApiResult.Ok -> {
            // Filtering the current state value rather than the captured list keeps any changes
            // made meanwhile, and a list reset to null stays null.
            sessions.value = sessions.value?.filterNot { it.id == s.id }
            toast.success("Sessão encerrada")
        }
        is ApiResult.Err -> toast.error(r.error.message)
    }
}

/**
 * Renders the button text in the danger color and is called from the TextButton's content lambda.
 */
@Composable
private fun revokeButtonLabel(colors: H6Colors) = Text("Encerrar", color = colors.danger)
