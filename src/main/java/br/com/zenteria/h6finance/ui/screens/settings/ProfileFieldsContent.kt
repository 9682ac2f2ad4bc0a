/*
 * Renders the profile form. The name and phone fields write each keystroke straight into
 * MutableState objects passed in by the caller, so any holder of the same states sees the edited
 * text without a callback. The third field is disabled. It shows the user's email, falls back to
 * the username, and is empty when both are null.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.ui.components.H6TextField

/**
 * Holds no copy of the text. The fields always show the current value of the injected states.
 */
class ProfileFieldsContent(
    private val bootstrap: Bootstrap,
    private val nameState: MutableState<String>,
    private val phoneState: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            H6TextField(value = nameState.value, onValueChange = { nameState.value = it }, label = "Nome", leadingIcon = Icons.Rounded.Person)
            // KeyboardType.Phone only changes the keyboard that is offered. The text is neither
            // filtered nor validated here.
            H6TextField(
                value = phoneState.value, onValueChange = { phoneState.value = it },
                label = "Telefone", leadingIcon = Icons.Rounded.Phone, keyboardType = KeyboardType.Phone,
            )
            // Account identifier is shown only; edits are ignored
            H6TextField(
                value = bootstrap.user.email ?: bootstrap.user.username.orEmpty(),
                onValueChange = { }, label = "E-mail / usuário",
                leadingIcon = Icons.Rounded.Email, enabled = false,
            )
        }
    }
}
