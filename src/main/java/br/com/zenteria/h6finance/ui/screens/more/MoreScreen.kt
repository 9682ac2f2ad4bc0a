package br.com.zenteria.h6finance.ui.screens.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.store.ThemeMode
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.guide.GuideAutoStart
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Radius
import br.com.zenteria.h6finance.ui.theme.H6Theme
import kotlinx.coroutines.launch

/** Tela "Mais": seções da conta e diálogos de tema, logout e exclusão de conta. */
@Composable
fun MoreScreen(nav: NavController, boot: Bootstrap, prefs: AppPrefs) {
    val c = LocalAppContainer.current
    val colors = H6Theme.colors
    val context = LocalContext.current
    val toast = LocalToast.current
    val guide = LocalGuide.current
    val scope = rememberCoroutineScope()

    val user = boot.user
    val ent = boot.entitlements
    // Plain `remember`, so an open dialog does not survive a configuration change.
    var themeDialog by remember { mutableStateOf(false) }
    var logoutDialog by remember { mutableStateOf(false) }
    var deleteDialog by remember { mutableStateOf(false) }

    GuideAutoStart("mais", prefs.guideDone)

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 140.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { GuideItem(guide) }

        item { AccountItem(nav, ent, user, colors) }

        item { ItemSection3(colors, nav, ent) }

        item { ItemSection4(colors, boot, nav, prefs, ent, user, { themeDialog = true }) }

        item { ItemSection5(colors, scope, c, nav, boot, context) }

        // Seção exibida apenas para contas legacy
        if (user.isLegacy || ent.capabilities.legacy) {
            item { ItemSection6(boot, colors, context) }
        }

        item { ItemSection7(colors, user, { logoutDialog = true }, { deleteDialog = true }) }

        item { ItemSection8(colors) }
    }

    if (themeDialog) {
        AlertDialog(
            onDismissRequest = { themeDialog = false },
            confirmButton = { TextButton(onClick = { themeDialog = false }) { themeConfirmLabel() } },
            title = { themeDialogTitle() },
            text = {
                Column {
                    // One row per ThemeMode entry, in declaration order.
                    ThemeMode.values().forEach { mode ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(H6Radius.chip)
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(
                                selected = prefs.theme == mode,
                                onClick = { scope.launch { setTheme(c, mode) }; themeDialog = false },
                            )
                            Text(
                                mode.label,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }
            },
            containerColor = colors.surface,
        )
    }

    if (logoutDialog) {
        AlertDialog(
            onDismissRequest = { logoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    logoutDialog = false
                    scope.launch { logout(c) }
                }) { LogoutConfirmLabel(colors) }
            },
            dismissButton = { TextButton(onClick = { logoutDialog = false }) { logoutCancelLabel() } },
            title = { logoutDialogTitle() },
            text = { logoutDialogText() },
            containerColor = colors.surface,
        )
    }

    if (deleteDialog) {
        // Remembered inside the `if`, so the typed text and busy flag are discarded whenever the
        // dialog closes and start empty and false on every reopen.
        var confirmText by remember { mutableStateOf("") }
        var busy by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { if (!busy) deleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        busy = true
                        scope.launch { deleteAccount(c, toast, { deleteDialog = it }, { busy = it }) }
                    },
                    enabled = confirmText.trim() == "EXCLUIR" && !busy,
                ) { DeleteConfirmLabel(colors) }
            },
            dismissButton = { TextButton(onClick = { deleteDialog = false }) { deleteCancelLabel() } },
            title = { deleteDialogTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Todos os seus dados serão apagados permanentemente. Assinaturas da Play Store devem ser canceladas no Google Play.")
                    Text("Digite EXCLUIR para confirmar.", fontWeight = FontWeight.SemiBold)
                    H6TextField(
                        confirmText,
                        { confirmText = it },
                        label = "Confirmação",
                    )
                }
            },
            containerColor = colors.surface,
        )
    }
}
