package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.AppContainer

/** Marks a guided tour as done locally and pushes the full set of completed tours to the account. */
internal suspend fun markGuideDone(container: AppContainer, key: String) {
    // Saved locally first; this returns the full completed set, including key.
    val all = container.settings.addGuideDone(key)
    // Sends the whole set, not just key; a failure here leaves the local mark.
    container.accountRepo.putGuide(all)
}
