package br.com.zenteria.h6finance.ui.screens.settings

import br.com.zenteria.h6finance.core.AppContainer

class SecurityBiometricEnableFirst(private val container: AppContainer) {
    /**
     * Stores biometric unlock as enabled; same effect as SecurityBiometricEnableSecond.run.
     */
    suspend fun run() { container.settings.setBiometric(true) }
}
