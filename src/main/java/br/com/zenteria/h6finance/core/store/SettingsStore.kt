/*
 * Reads and writes the app's user preferences in a Preferences DataStore reached through
 * context.h6DataStore. The prefs flow turns the stored keys into an AppPrefs snapshot and fills in
 * a default for any key that is absent, and current() takes its first value. Each setter runs one
 * atomic edit. addGuideDone merges one step into a string set, and resetForLogout removes the
 * per-user keys.
 */
package br.com.zenteria.h6finance.core.store

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.io.IOException

/** Preferências do app (DataStore Preferences — não são segredos). */
class SettingsStore(private val context: Context) {

    /**
     * These key names identify the stored values, so renaming one loses whatever was saved under
     * the old name.
     */
    private object K {
        val theme = stringPreferencesKey("theme")          // ThemeMode.name
        val biometric = booleanPreferencesKey("biometric_enabled")
        val biometricOffered = booleanPreferencesKey("biometric_offered")
        val notifAsked = booleanPreferencesKey("notifications_asked")
        val secure = booleanPreferencesKey("secure_screen")
        val hide = booleanPreferencesKey("hide_values")
        val onboarding = booleanPreferencesKey("onboarding_done")
        val guide = stringSetPreferencesKey("guide_done")
    }

    /**
     * An IOException while reading is turned into empty preferences, so every field falls back to
     * its default. Any other exception is passed on to the collector.
     */
    val prefs: Flow<AppPrefs> = context.h6DataStore.data
        .catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }
        .map {
            // If the stored theme name is not a ThemeMode, for example "BLUE", valueOf throws and
            // runCatching falls back to SYSTEM.
            AppPrefs(
                theme = runCatching { ThemeMode.valueOf(it[K.theme] ?: "SYSTEM") }
                    .getOrDefault(ThemeMode.SYSTEM),
                biometricEnabled = it[K.biometric] ?: false,
                biometricOffered = it[K.biometricOffered] ?: false,
                notificationsAsked = it[K.notifAsked] ?: false,
                secureScreen = it[K.secure] ?: false,
                hideValues = it[K.hide] ?: false,
                onboardingDone = it[K.onboarding] ?: false,
                guideDone = it[K.guide] ?: emptySet(),
            )
        }

    /**
     * Suspends until the DataStore emits once and returns that one snapshot, not later updates.
     */
    suspend fun current(): AppPrefs = prefs.first()

    suspend fun setTheme(mode: ThemeMode) = context.h6DataStore.edit { it[K.theme] = mode.name }
    /**
     * Either choice, on or off, also sets biometricOffered to true.
     */
    suspend fun setBiometric(on: Boolean) = context.h6DataStore.edit {
        it[K.biometric] = on
        it[K.biometricOffered] = true
    }
    suspend fun setBiometricOffered() = context.h6DataStore.edit { it[K.biometricOffered] = true }
    suspend fun setNotificationsAsked() = context.h6DataStore.edit { it[K.notifAsked] = true }
    suspend fun setSecureScreen(on: Boolean) = context.h6DataStore.edit { it[K.secure] = on }
    suspend fun setHideValues(on: Boolean) = context.h6DataStore.edit { it[K.hide] = on }
    suspend fun setOnboardingDone() = context.h6DataStore.edit { it[K.onboarding] = true }

    /** Marca um passo do guiado como concluído (merge no conjunto). Retorna o conjunto atualizado. */
    suspend fun addGuideDone(key: String): Set<String> {
        // result is filled inside the edit transaction and returned after it commits. For example,
        // a stored {"a"} plus key "b" gives {"a","b"}, and a key that is already present leaves
        // the set unchanged.
        var result = emptySet<String>()
        context.h6DataStore.edit { prefs ->
            result = (prefs[K.guide] ?: emptySet()) + key
            prefs[K.guide] = result
        }
        return result
    }

    /** Substitui o conjunto inteiro. */
    suspend fun setGuideDone(keys: Set<String>) =
        context.h6DataStore.edit { it[K.guide] = keys }

    /** Chaves amarradas ao usuário que saem no logout (próximo login recomeça). Mantém tema, tela segura e onboarding. */
    suspend fun resetForLogout(): Preferences =
        context.h6DataStore.edit {
            // Once removed, these keys read back through prefs as false or an empty set.
            it.remove(K.biometric)
            it.remove(K.biometricOffered)
            it.remove(K.notifAsked)
            it.remove(K.guide)
            it.remove(K.hide)
        }
}
