package br.com.zenteria.h6finance.core.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** DataStore das preferências do app (um arquivo por processo). */
val Context.h6DataStore: DataStore<Preferences> by preferencesDataStore(name = "h6_settings")

/** Tema escolhido em Mais › Aparência. */
enum class ThemeMode(val label: String) {
    SYSTEM("Seguir o sistema"),
    LIGHT("Claro"),
    DARK("Escuro"),
}

/** Preferências locais lidas pela UI (ver [SettingsStore.prefs]). */
data class AppPrefs(
    val theme: ThemeMode = ThemeMode.SYSTEM,
    val biometricEnabled: Boolean = false,
    val biometricOffered: Boolean = false,
    val notificationsAsked: Boolean = false,
    val secureScreen: Boolean = false,
    val hideValues: Boolean = false,
    val onboardingDone: Boolean = false,
    val guideDone: Set<String> = emptySet(),
)
