/*
 * Stores the secure-screen choice, fixed at construction, in the app settings when run is called.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import br.com.zenteria.h6finance.core.AppContainer

class SecuritySecureScreenSave(
    private val container: AppContainer,
    private val secure: Boolean,
) {
    suspend fun run() { container.settings.setSecureScreen(secure) }
}
