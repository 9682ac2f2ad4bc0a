/*
 * File-private; makes the same settings call as postLoginNotificationsAsked.
 */
package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.AppContainer

private suspend fun postLoginNotificationsAskedCheck(container: AppContainer) {
    container.settings.setNotificationsAsked()
}
