/*
 * Renders the preferences section of the More list. It is a column tagged as the "more.settings"
 * guide target, holding a header and a glass card of eight rows. Each row's trailing text is
 * recomputed on every recomposition from bootstrap, prefs, user or entitlements, and most rows
 * just navigate to a fixed route. The appearance row is the exception: it only flips the shared
 * themeDialogState to true, and showing the dialog is left to whoever owns that state. Unlike
 * MoreListRows, the click lambdas here are not wrapped in remember.
 */
package br.com.zenteria.h6finance.ui.screens.more

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Church
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Percent
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.Entitlements
import br.com.zenteria.h6finance.core.model.User
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.ListRow
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.theme.H6Colors

/** "Preferências" section of the More screen list. */
@Composable
internal fun LazyItemScope.MoreSettingsItem(
    colors: H6Colors,
    bootstrap: Bootstrap,
    controller: NavController,
    prefs: AppPrefs,
    entitlements: Entitlements,
    user: User,
    themeDialogState: MutableState<Boolean>,
) {
        // ── Preferências ──
        Column(modifier = Modifier.guideTarget("more.settings")) {
            // The header gets horizontal padding only. The card below fills the width and has 6dp
            // of inner padding.
            SectionHeader("Preferências", Modifier.padding(horizontal = 4.dp))
            GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(6.dp)) {
                // The same MutableState instance is passed on, so dialog visibility changed inside
                // the card is seen by the owner of themeDialogState.
                MoreSettingsCard(colors = colors, bootstrap = bootstrap, navController = controller, prefs = prefs, entitlements = entitlements, user = user, showThemeDialog = themeDialogState)
            }
        }
}

/** Linhas de preferências: perfil, avisos, aparência (abre o diálogo de tema) e as telas de ajustes. */
@Composable
private fun ColumnScope.MoreSettingsCard(
    colors: H6Colors,
    bootstrap: Bootstrap,
    navController: NavController,
    prefs: AppPrefs,
    entitlements: Entitlements,
    user: User,
    showThemeDialog: MutableState<Boolean>,
) {
    // The trailing text is the user's firstName as given, with no fallback applied here.
    ListRow("Perfil", icon = Icons.Rounded.Person, tint = colors.primary, trailing = user.firstName, onClick = { navController.navigate(Routes.PROFILE) })
    // takeIf drops counts of zero or below, so null is passed as trailing. A count of 3 becomes "3
    // não lida(s)".
    ListRow(
        "Notificações", icon = Icons.Rounded.Notifications, tint = colors.warning,
        trailing = bootstrap.unreadNotifications.takeIf { it > 0 }?.let { "$it não lida(s)" },
        onClick = { navController.navigate(Routes.NOTIFICATIONS) },
    )
    // Only sets the flag to true and never sets it back. The trailing label is the label of the
    // currently selected theme in prefs.
    ListRow("Aparência", icon = Icons.Rounded.Palette, tint = colors.cyan, trailing = prefs.theme.label, onClick = { showThemeDialog.value = true })
    ListRow("Lembretes e e-mails", icon = Icons.Rounded.NotificationsActive, tint = colors.receber, onClick = { navController.navigate(Routes.NOTIF_PREFS) })
    // Trailing text is passed only when biometricEnabled is true in prefs; otherwise null is
    // passed.
    ListRow(
        "Segurança", icon = Icons.Rounded.Shield, tint = colors.success,
        trailing = if (prefs.biometricEnabled) "Biometria ativa" else null,
        onClick = { navController.navigate(Routes.SECURITY) },
    )
    ListRow("Juros e multa", icon = Icons.Rounded.Percent, tint = colors.pagar, onClick = { navController.navigate(Routes.JUROS) })
    // Same on/off pattern as the Segurança row, but the flag comes from the user rather than from
    // local prefs.
    ListRow(
        "Dízimo e primícias", icon = Icons.Rounded.Church, tint = colors.primary,
        trailing = if (user.dizimoEnabled) "Ativo" else null,
        onClick = { navController.navigate(Routes.DIZIMO) },
    )
    // The check is inverted: "Pro" is shown when the export capability is missing. The row still
    // navigates to EXPORT either way.
    ListRow(
        "Exportar CSV", icon = Icons.Rounded.Download, tint = colors.text2,
        trailing = if (entitlements.capabilities.export) null else "Pro",
        onClick = { navController.navigate(Routes.EXPORT) },
    )
}
