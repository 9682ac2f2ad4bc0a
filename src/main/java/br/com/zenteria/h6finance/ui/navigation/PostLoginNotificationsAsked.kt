/*
 * Records in the container's settings that notifications have been asked.
 */
package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.AppContainer

internal suspend fun postLoginNotificationsAsked(container: AppContainer) {
    container.settings.setNotificationsAsked()
}
