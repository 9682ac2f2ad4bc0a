package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.AppContainer

/** Logica pura apos o dialog de notificacoes: marca prompt visto e sincroniza so se concedido. */
internal suspend fun syncPostLoginPermission(container: AppContainer, granted: Boolean) {
    // Recorded before the check, so a denial also counts as asked.
    container.settings.setNotificationsAsked()
    if (granted) container.reminders.sync()
}
