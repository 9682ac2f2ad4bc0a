/*
 * Renders a password-change form and checks its input before handing the work to changePassword in
 * a coroutine. Each text field writes straight into a caller-owned MutableState. A button click
 * first validates locally and reports any failure through the toast; otherwise it marks the form
 * busy and launches changePassword with those same states. The busy flag drives the button's
 * loading display.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.ToastController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Password-change form. All field values and the busy flag are held by the caller, so they survive
 * recomposition and changePassword can read and change them.
 */
@Composable
internal fun SecurityScreenColumnContent(
    bootstrap: Bootstrap,
    toast: ToastController,
    scope: CoroutineScope,
    container: AppContainer,
    haptics: Haptics,
    currentState: MutableState<String>,
    newPassState: MutableState<String>,
    confirmState: MutableState<String>,
    busyState: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The current-password field appears only when the user already has a password; otherwise
        // currentState is still passed to changePassword with whatever value the caller gave it.
        if (bootstrap.user.hasPassword) H6TextField(
            currentState.value,
            { currentState.value = it },
            "Senha atual",
            leadingIcon = Icons.Rounded.Lock,
            isPassword = true
        )
        // The "mín. 8" in the label matches the length check in the click handler.
        H6TextField(
            newPassState.value,
            { newPassState.value = it },
            "Nova senha (mín. 8)",
            leadingIcon = Icons.Rounded.Lock,
            isPassword = true
        )
        H6TextField(
            confirmState.value,
            { confirmState.value = it },
            "Confirmar nova senha",
            leadingIcon = Icons.Rounded.Lock,
            isPassword = true
        )
        // A failed validation only shows a toast and leaves busyState unchanged, so the button
        // does not enter loading.
        GradientButton(
            "Salvar senha",
            {
                // The length check runs first, so a short pair that also differs reports only this
                // error; for example, "abc1234" (7 chars) fails and "abcd1234" (8) passes.
                if (newPassState.value.length < 8) {
                    toast.error("A senha precisa ter pelo menos 8 caracteres.")
                } else if (newPassState.value != confirmState.value) {
                    toast.error("As senhas não conferem.")
                } else {
                    // Set before launching so the button shows loading at once. busyState is then
                    // handed to changePassword.
                    busyState.value = true
                    // This lambda never resets busyState, so loading ends only if changePassword
                    // changes it.
                    scope.launch {
                        changePassword(
                            container,
                            haptics,
                            toast,
                            currentState,
                            newPassState,
                            confirmState,
                            busyState
                        )
                    }
                }
            },
            Modifier.fillMaxWidth(),
            loading = busyState.value
        )
    }
}
