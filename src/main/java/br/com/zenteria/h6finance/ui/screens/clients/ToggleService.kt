/*
 * Flips a service's suspended flag through suspendService, then hands the result to handle with a
 * message chosen from the state before the call.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import br.com.zenteria.h6finance.core.model.Service
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController

internal suspend fun toggleService(
  model: ClientDetailViewModel,
  s: Service,
  haptics: Haptics,
  toast: ToastController,
) {
  handle(haptics, toast, model.suspendService(s.id, !s.suspenso),
    if (s.suspenso) "Serviço reativado — 6 faturas repostas" else "Serviço suspenso")
}
