/*
 * Enables biometric unlock by writing true to the container's settings; call it from a coroutine.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import br.com.zenteria.h6finance.core.AppContainer

class SecurityBiometricEnable(private val container: AppContainer) {
    /**
     * Stores biometric unlock as enabled.
     */
    suspend fun run() { container.settings.setBiometric(true) }
}
