/*
 * Turns off the biometric setting by writing false to the app settings.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import br.com.zenteria.h6finance.core.AppContainer

class SecurityBiometricDisable(private val container: AppContainer) {
    suspend fun run() { container.settings.setBiometric(false) }
}
