/*
 * File-private; makes the same settings call as postLoginBiometricOffered.
 */
package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.AppContainer

private suspend fun postLoginBiometricOfferedCheck(container: AppContainer) {
    container.settings.setBiometricOffered()
}
