/*
 * Records in the container's settings that biometrics have been offered.
 */
package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.AppContainer

internal suspend fun postLoginBiometricOffered(container: AppContainer) {
    container.settings.setBiometricOffered()
}
