/*
 * Builds the "More" screen as one scrolling list of cards from the Bootstrap snapshot (user and
 * entitlements) and the app preferences, plus three dialogs whose visibility flags live in
 * MoreScreen. Rows mostly navigate through the NavController or raise one of those flags. The real
 * work runs in suspend helpers launched on the screen's coroutine scope and done through the
 * AppContainer: saving the theme, logging out, and deleting the account. Deletion needs a typed
 * confirmation and a busy flag, which the helper clears only on failure; success closes the dialog
 * and clears only local session data.
 */
package br.com.zenteria.h6finance.ui.screens.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.PieChart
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import android.content.Context
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.Entitlements
import br.com.zenteria.h6finance.core.model.User
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.store.ThemeMode
import br.com.zenteria.h6finance.core.util.openCustomTab
import br.com.zenteria.h6finance.ui.components.CategoryIcons
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.ListRow
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.guide.GuideAutoStart
import br.com.zenteria.h6finance.ui.guide.GuideController
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Colors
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
    // Coroutines launched from dialogs use this scope, so closing a dialog does not cancel the
    // save, logout or deletion it started; only leaving the composition cancels them.
    val scope = rememberCoroutineScope()

    val user = boot.user
    val ent = boot.entitlements
    // The MutableState object itself is kept so it can be handed to MoreSettingsItem, and whatever
    // that item writes to it toggles the theme dialog below; the delegated var is only for local
    // reads and writes.
    val themeDialogState = remember { mutableStateOf(false) }
    var themeDialog by themeDialogState
    var logoutDialog by remember { mutableStateOf(false) }
    var deleteDialog by remember { mutableStateOf(false) }

    // Uses the same "mais" key that the top bar's "?" button passes to the guide.
    GuideAutoStart("mais", prefs.guideDone)

    // The 140dp bottom padding leaves scroll room under the version footer so the last rows are
    // not pinned to the screen edge.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 140.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { MoreTopBar(guide) }

        item {
            GlassCard(Modifier.fillMaxWidth().guideTarget("more.profile")) {
                MoreScreenGlassContent(ent, user, colors, nav)
            }
        }

        item { ToolsSection(colors, nav, ent) }

        // Receives the theme dialog state object, not a plain Boolean.
        item { MoreSettingsItem(colors, boot, nav, prefs, ent, user, themeDialogState) }

        item {
            GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(6.dp)) {
                MoreListRows(colors, scope, c, nav, boot, context)
            }
        }

        // Seção exibida apenas para contas legacy
        if (user.isLegacy || ent.capabilities.legacy) {
            // Either flag is enough to add this item, but it still renders nothing when there are
            // no legacy links.
            item { LegacyLinksSection(boot, colors, context) }
        }

        // These lambdas only raise the dialog flags; nothing is logged out or deleted until the
        // user confirms in the dialog.
        item { AccountActionsSection(colors, user, { logoutDialog = true }, { deleteDialog = true }) }

        item { VersionFooter(colors) }
    }

    if (themeDialog) {
        AlertDialog(
            onDismissRequest = { themeDialog = false },
            confirmButton = { TextButton(onClick = { themeDialog = false }) { themeConfirmLabel() } },
            title = { themeDialogTitle() },
            text = {
                Column {
                    // One radio row per enum constant, in declaration order, so adding a ThemeMode
                    // adds a row that shows its label; the selected row is the one equal to
                    // prefs.theme.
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
        // The flag is cleared before logout is launched, so the dialog is gone while the session
        // call is still running.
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
        // Remembered inside the if block, so this state exists only while the dialog is shown;
        // reopening it starts again with empty text and busy false.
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
            dismissButton = { TextButton(onClick = { deleteDialog = false }, enabled = !busy) { deleteCancelLabel() } },
            title = { deleteDialogTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Todos os seus dados serão apagados permanentemente. Assinaturas da Play Store devem ser canceladas no Google Play.")
                    Text("Digite EXCLUIR para confirmar.", fontWeight = FontWeight.SemiBold)
                    // The confirm button is enabled only when the trimmed input equals "EXCLUIR"
                    // exactly: " EXCLUIR " passes, while "excluir" or "EXCLUI" leave it disabled.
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

/** Topo da tela com o botão "?" que abre o guia "mais". */
@Composable
private fun MoreTopBar(guide: GuideController?) {
    // When no guide is provided, guide is null and the "?" button does nothing.
    H6TopBar("Mais", onInfo = { guide?.start("mais") })
}

/** Ferramentas; as que o plano não inclui levam a marca "Pro". */
@Composable
private fun ToolsSection(colors: H6Colors, nav: NavController, ent: Entitlements) {
    // Maps a capability to the trailing badge: a true capability gives null (no badge), and a
    // false one gives "Pro". For example, budgets = false shows "Pro" on the Orçamentos row, but
    // the row still navigates either way.
    val pro = { cap: Boolean -> if (cap) null else "Pro" }
    Column(Modifier.guideTarget("more.tools")) {
        SectionHeader("Ferramentas", Modifier.padding(horizontal = 4.dp))
        GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(6.dp)) {
            ListRow("Relatórios", icon = Icons.Rounded.BarChart, tint = colors.primary, onClick = { nav.navigate(Routes.REPORTS) })
            ListRow("Calendário", icon = Icons.Rounded.CalendarMonth, tint = colors.cyan, onClick = { nav.navigate(Routes.CALENDAR) })
            ListRow("Orçamentos", icon = Icons.Rounded.PieChart, tint = colors.warning, trailing = pro(ent.capabilities.budgets), onClick = { nav.navigate(Routes.BUDGETS) })
            ListRow("Metas", icon = Icons.Rounded.Flag, tint = colors.success, trailing = pro(ent.capabilities.goals), onClick = { nav.navigate(Routes.GOALS) })
            ListRow("Categorias", icon = Icons.Rounded.Category, tint = colors.receber, onClick = { nav.navigate(Routes.CATEGORIES) })
            ListRow("Contas e carteiras", icon = Icons.Rounded.AccountBalanceWallet, tint = colors.pagar, trailing = pro(ent.capabilities.accounts), onClick = { nav.navigate(Routes.ACCOUNTS) })
        }
    }
}

/** Links do sistema principal (contas legacy), abertos numa Custom Tab. */
@Composable
private fun LegacyLinksSection(boot: Bootstrap, colors: H6Colors, context: Context) {
    // An early return yields no header and no card, so an empty list leaves no blank section
    // behind.
    if (boot.legacyLinks.isEmpty()) return
    Column {
        SectionHeader("Conta principal", Modifier.padding(horizontal = 4.dp))
        GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(6.dp)) {
            // Each link becomes one row whose icon is resolved from its icone key and whose click
            // opens link.url through the context.
            boot.legacyLinks.forEach { link ->
                ListRow(link.displayTitle, icon = CategoryIcons.forKey(link.icone), tint = colors.primary, onClick = { context.openCustomTab(link.url) })
            }
        }
    }
}

/** Sair e excluir a conta; cada linha só abre o diálogo de confirmação. */
@Composable
private fun AccountActionsSection(colors: H6Colors, user: User, onLogout: () -> Unit, onDelete: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(6.dp)) {
        // The trailing text shows the email and falls back to the username when the email is null.
        ListRow("Sair", icon = Icons.AutoMirrored.Rounded.Logout, tint = colors.text2, trailing = user.email ?: user.username, onClick = onLogout)
        ListRow("Excluir conta", icon = Icons.Rounded.DeleteForever, tint = colors.danger, titleColor = colors.danger, onClick = onDelete)
    }
}

/** Rodapé com a versão do app. */
@Composable
private fun VersionFooter(colors: H6Colors) {
    Text(
        "H6FINANCE · versão 1.0.0",
        Modifier.fillMaxWidth().padding(top = 8.dp),
        color = colors.text2,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center,
    )
}

/**
 * The theme dialog has only a close button, because choosing a radio option already saves the
 * theme.
 */
@Composable
private fun themeConfirmLabel() = Text("Fechar")

@Composable
private fun themeDialogTitle() = Text("Aparência")

/** Grava o tema escolhido; o app aplica na hora pelas preferências. */
private suspend fun setTheme(container: AppContainer, mode: ThemeMode) {
    container.settings.setTheme(mode)
}

/** Encerra a sessão (servidor e dados locais); o app volta para o login. */
private suspend fun logout(container: AppContainer) = container.session.logout()

@Composable
private fun LogoutConfirmLabel(colors: H6Colors) = Text("Sair", color = colors.danger, fontWeight = FontWeight.SemiBold)

@Composable
private fun logoutCancelLabel() = Text("Cancelar")

@Composable
private fun logoutDialogTitle() = Text("Sair da conta?")

@Composable
private fun logoutDialogText() = Text("Você precisará entrar de novo neste aparelho.")

/** Exclui a conta no servidor e, se der certo, limpa a sessão local; no erro reabilita o diálogo. */
private suspend fun deleteAccount(
    container: AppContainer,
    toast: ToastController,
    setDialog: (Boolean) -> Unit,
    setBusy: (Boolean) -> Unit,
) {
    // The dialog stays open and the busy flag stays true until the repository call returns one of
    // the two branches below.
    when (val r = container.accountRepo.deleteAccount()) {
        is ApiResult.Ok -> {
            // The dialog is removed first, which also discards its remembered busy and text state,
            // so busy is not reset on success.
            setDialog(false)
            toast.success("Conta excluída")
            // The server has already revoked the token, so only the local data is cleared.
            container.session.logout(remote = false)
        }
        is ApiResult.Err -> {
            // Clearing busy re-enables the confirm, cancel and outside-dismiss actions, and the
            // typed confirmation is kept, so a retry takes a single tap.
            setBusy(false)
            // The error's message is shown as the toast text, while the dialog stays open behind
            // it.
            toast.error(r.error.message)
        }
    }
}

/**
 * Drawn in the danger color, like the "Sair" confirm label, to mark the destructive action.
 */
@Composable
private fun DeleteConfirmLabel(colors: H6Colors) = Text("Excluir", color = colors.danger, fontWeight = FontWeight.SemiBold)

@Composable
private fun deleteCancelLabel() = Text("Cancelar")

@Composable
private fun deleteDialogTitle() = Text("Excluir conta?")
