/*
 * Saves the profile edits. save builds a JSON patch from the trimmed name and phone states and
 * sends it through patchMe with a success message. It leaves the screen only when patchMe reports
 * success.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.ui.components.ToastController

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ProfileSaveAction(
    private val container: AppContainer,
    private val toast: ToastController,
    private val nav: NavController,
    private val nameState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
) {
    suspend fun save() {
        val patch = ProfileSchemas.payload(nameState.value, phoneState.value)
        val ok = patchMe(container, toast, patch, "Perfil atualizado")
        // On failure the screen stays open with the typed values for another attempt. Either way,
        // busy is cleared afterwards.
        if (ok) nav.popBackStack()
        busyState.value = false
    }
}

/** Corpo do PATCH /me do perfil: nome e telefone sem espaços nas pontas. */
internal object ProfileSchemas {
    /**
     * Empty or all-space input is sent as an empty string, not left out. For example, "  x "
     * becomes "x".
     */
    fun payload(name: String, phone: String): JsonObject = buildJsonObject {
        put("name", name.trim())
        put("phone", phone.trim())
    }
}
