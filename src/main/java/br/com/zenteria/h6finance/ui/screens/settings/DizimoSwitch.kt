/*
 * Renders the tithe switch row and keeps its checked state in the caller's MutableState. The state
 * is updated at once, before the server call finishes, and is reverted only when that call reports
 * failure.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Church
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.ui.components.ToastController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Switch do dízimo: otimista com rollback se o PATCH falhar. */
@Composable
internal fun ColumnScope.DizimoSwitch(scope: CoroutineScope, container: AppContainer, toast: ToastController, on: MutableState<Boolean>) {
    SwitchRow(
        icon = Icons.Rounded.Church,
        title = "Mostrar dízimo e primícias",
        subtitle = "No Início, junto ao resumo do mês",
        checked = on.value,
        onChange = remember(scope, container, toast) {
            { v: Boolean ->
                on.value = v
                scope.launch {
                    // The body carries only the dizimo_enabled key, set to the new value, and the
                    // Boolean returned by patchMe decides whether that value is kept.
                    val ok = patchMe(container, toast, buildJsonObject { put("dizimo_enabled", v) })
                    // Failure restores the value from before the tap. For example, turning it on
                    // (v = true) and failing leaves the switch off again.
                    if (!ok) on.value = !v
                }
            }
        },
    )
}
