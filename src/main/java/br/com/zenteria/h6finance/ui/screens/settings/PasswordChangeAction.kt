/*
 * Submits a password change through the account repository and shows the outcome through the
 * shared Compose states: haptic and toast feedback, plus clearing the three fields on success. The
 * busy flag is only ever cleared here, never set.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController

/** Altera a senha; a senha atual vai como null quando em branco. */
internal suspend fun changePassword(
    container: AppContainer,
    haptics: Haptics,
    toast: ToastController,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    confirmNew: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    when (
        val r =
            container.accountRepo.changePassword(
                currentPassword.value.ifBlank { null },
                newPassword.value,
            )
    ) {
        is ApiResult.Ok -> {
            haptics.confirm()
            toast.success("Senha alterada")
            // Clearing the confirmation field too leaves the whole form empty after a successful
            // change.
            currentPassword.value = ""
            newPassword.value = ""
            confirmNew.value = ""
        }
        is ApiResult.Err -> {
            haptics.reject()
            toast.error(r.error.message)
        }
    }
    // This runs after both branches, so busy is released on success and on an API error, but an
    // exception thrown by the call would skip it.
    busy.value = false
}
