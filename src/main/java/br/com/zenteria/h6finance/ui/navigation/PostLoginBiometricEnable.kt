/*
 * Sets the biometric setting to true through the container's settings store.
 */
package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.AppContainer

internal suspend fun postLoginBiometricEnable(container: AppContainer) {
    container.settings.setBiometric(true)
}
