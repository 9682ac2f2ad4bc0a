/*
 * Builds the signed-in shell of the app: a navigation host that fills the screen, a bottom tab bar
 * with a raised central add button, a global transaction editor sheet, a guided tour overlay and a
 * sequence of post-login dialogs. MainScaffold owns the NavHostController and an AppNavState, and
 * shares the nav state through LocalNavState and the GuideController through LocalGuide. Screens,
 * the bar and the sheet therefore work on the same instances without passing them as parameters. A
 * pending deep link held in the container is used once when it arrives, then routed either as a
 * tab switch or as a plain navigation. PostLoginPrompts reads the preference flags and shows at
 * most one dialog at a time, offering biometrics before asking for notifications.
 */
package br.com.zenteria.h6finance.ui.navigation

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.rememberHaptics
import br.com.zenteria.h6finance.security.Biometrics
import br.com.zenteria.h6finance.ui.guide.GuideController
import br.com.zenteria.h6finance.ui.guide.GuideOverlay
import br.com.zenteria.h6finance.ui.guide.LocalGuide
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.screens.editor.TransactionEditorSheet
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Theme
import kotlinx.coroutines.launch

/** Casca pós-login: barra inferior + FAB central + sheet de edição + grafo de telas. */
@Composable
fun MainScaffold(
    container: AppContainer,
    boot: Bootstrap,
    offline: Boolean,
    prefs: AppPrefs,
) {
    // One controller is remembered here, so the NavHost, the bar visibility check and the
    // deep-link effect all share a single back stack.
    val nav = rememberNavController()
    // Its editor field decides below whether the transaction sheet is shown, so any screen that
    // reads LocalNavState can open or close the sheet.
    val navState = remember { AppNavState() }
    val scope = rememberCoroutineScope()
    // The controller calls this lambda with a key, and the key is passed to markGuideDone on the
    // scope of this composition. The launch is not awaited, so the callback returns at once.
    val guide = remember { GuideController { key -> scope.launch { markGuideDone(container, key) } } }

    // Sincroniza os lembretes locais ao entrar na sessão.
    LaunchedEffect(Unit) { container.reminders.sync() }

    // Deep-link pendente após login → navega uma única vez e limpa o pendente para não reabrir.
    val pendingLink by container.pendingDeepLink.collectAsStateWithLifecycle()
    // Keyed on the link value, this effect also reruns after it writes null below, and that run
    // stops at the null check.
    LaunchedEffect(pendingLink) {
        val uri = pendingLink ?: return@LaunchedEffect
        // The pending value is cleared before the mapping, so a link that maps to no route is
        // still dropped instead of being tried again.
        container.pendingDeepLink.value = null
        val route = mapServerRoute(uri.toString()) ?: return@LaunchedEffect
        // Routes listed in Routes.tabs go through navigateTab. Every other mapped route is pushed
        // onto the back stack with navigate.
        if (route in Routes.tabs) nav.navigateTab(route) else nav.navigate(route)
    }

    // Both providers wrap the whole Box, so the nav host, the bar, the sheet and the overlay all
    // read the same AppNavState and GuideController.
    CompositionLocalProvider(LocalNavState provides navState, LocalGuide provides guide) {
        Box(Modifier.fillMaxSize()) {
            // Conteúdo: NavHost.
            Column(Modifier.fillMaxSize()) {
                // The weight gives the host all of the Column's height. The bar is drawn over the
                // content in the outer Box and reserves no space, so content under it is not
                // pushed up.
                Box(Modifier.weight(1f)) {
                    MainNavHost(nav, boot, prefs)
                }
            }

            // Barra inferior (sobrepõe; some fora das abas) + FAB central.
            val backEntry by nav.currentBackStackEntryAsState()
            // This is the destination's route pattern, for example "client/{codigo}" rather than
            // the filled-in value, so comparing it against tab names works even for routes with
            // arguments.
            val current = backEntry?.destination?.route
            // A null route happens before any destination is resolved. It counts as visible, so
            // the bar is shown in that state.
            val showBar = current == null || current in Routes.tabs
            // Anima descendo/subindo quando entra/sai de uma tela interna (detalhe, etc.).
            AnimatedVisibility(
                visible = showBar,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically { it } + fadeIn(),
                exit = slideOutVertically { it } + fadeOut(),
            ) {
                // The fallback to "home" matches the host's startDestination.
                MainScaffoldAnimatedContent(offline, current ?: "home", nav, navState)
            }

            // Sheet global de lançamento.
            navState.editor?.let { target ->
                TransactionEditorSheet(
                    request = target,
                    onDismiss = navState::closeEditor,
                    onPaywall = { reason ->
                        navState.closeEditor()
                        nav.navigate(Routes.paywall(reason))
                    },
                    done = prefs.guideDone,
                )
            }

            // Tour guiado sobre a tela.
            GuideOverlay(guide)

            // Prompts pós-login: biometria e permissão de notificações.
            PostLoginPrompts(container, prefs)
        }
    }
}

/**
 * Declares every destination. Each entry builds a content object from nav and the arguments it
 * needs, and then calls it with the back stack entry. Some entries do this inside with(...) {
 * invoke(it) }, and others pass the composable's scope and the entry directly.
 */
@Composable
private fun MainNavHost(nav: NavHostController, boot: Bootstrap, prefs: AppPrefs) {
    // The start destination "home" has to match a declared route, and it is also the bar's
    // fallback value.
    NavHost(navController = nav, startDestination = "home") {
        composable("home") { with(MainNavHomeContent(nav, boot, prefs)) { invoke(it) } }
        composable("transactions") { with(MainNavTransactionsContent(nav, boot, prefs)) { invoke(it) } }
        composable("clients") { MainNavClientsRoute(nav, boot, prefs)(this, it) }
        composable("more") { MainNavMoreRoute(nav, boot, prefs)(this, it) }
        // The path argument is required, so a bare "client/" with no code does not match this
        // route.
        composable(
            "client/{codigo}",
            arguments = listOf(navArgument("codigo") { type = NavType.StringType }),
        ) { MainNavClientDetailRoute(nav, boot, prefs)(this, it) }
        // Because the query argument is nullable with a null default, both "client_edit" and
        // "client_edit?codigo=X" match this route, and codigo is null in the first case.
        composable(
            "client_edit?codigo={codigo}",
            arguments = listOf(navArgument("codigo") {
                type = NavType.StringType; nullable = true; defaultValue = null
            }),
        ) { MainNavClientEditorRoute(nav)(this, it) }
        composable("reports") { MainNavReportsRoute(nav, boot)(this, it) }
        composable("calendar") { with(MainNavCalendarContent(nav, prefs)) { invoke(it) } }
        composable("budgets") { with(MainNavBudgetsContent(nav)) { invoke(it) } }
        composable("goals") { with(MainNavGoalsContent(nav)) { invoke(it) } }
        composable("categories") { with(MainNavCategoriesContent(nav)) { invoke(it) } }
        composable("accounts") { with(MainNavAccountsContent(nav, boot)) { invoke(it) } }
        // Reached from the editor sheet through Routes.paywall(reason). The reason is optional in
        // the same way as codigo in the client editor.
        composable(
            "paywall?reason={reason}",
            arguments = listOf(navArgument("reason") {
                type = NavType.StringType; nullable = true; defaultValue = null
            }),
        ) { with(MainNavPaywallContent(nav, boot)) { invoke(it) } }
        composable("notifications") { with(MainNavNotificationsContent(nav)) { invoke(it) } }
        composable("profile") { with(MainNavProfileContent(nav, boot)) { invoke(it) } }
        composable("security") { with(MainNavSecurityContent(nav, boot, prefs)) { invoke(it) } }
        composable("juros") { MainNavJurosRoute(nav, boot)(this, it) }
        composable("dizimo") { MainNavDizimoRoute(nav, boot)(this, it) }
        composable("notif_prefs") { MainNavNotificationPrefsRoute(nav, boot)(this, it) }
        composable("export") { MainNavExportRoute(nav, boot)(this, it) }
    }
}

/**
 * Stateless bar: it marks the tab whose route equals current and reports taps through onTab and
 * onAdd. It places two tabs, an equal-weight gap, then two more tabs, and draws the add button in
 * the outer Box above the gap.
 */
@Composable
internal fun BottomBar(
    current: String,
    onTab: (String) -> Unit,
    onAdd: () -> Unit,
) {
    val c = H6Theme.colors
    val haptics = rememberHaptics()
    val left = listOf(
        TabItem("home", R.string.nav_home, Icons.Rounded.Home),
        TabItem("transactions", R.string.nav_transactions, Icons.Rounded.ReceiptLong),
    )
    val right = listOf(
        TabItem("clients", R.string.nav_clients, Icons.Rounded.Group),
        TabItem("more", R.string.nav_more, Icons.Rounded.MoreHoriz),
    )

    Box(Modifier.fillMaxWidth()) {
        // The 18 dp top padding lets the 62 dp button, aligned to the top of the outer Box, rise
        // above the bar. Shadow comes before clip so the shadow is not clipped away.
        // navigationBarsPadding comes before height, so the 64 dp is measured above the system
        // navigation inset.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 18.dp)
                .shadow(20.dp, RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp),
                    ambientColor = Color.Black.copy(alpha = 0.3f))
                .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                .background(c.surface.copy(alpha = 0.97f))
                .border(1.dp, c.border, RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                .navigationBarsPadding()
                .height(64.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceAround,
        ) {
            // Selection is plain route equality. On a non-tab route no tab would be selected, but
            // the scaffold hides the bar in that case.
            left.forEach { item ->
                TabButton(
                    item = item,
                    selected = current == item.route,
                    modifier = Modifier.weight(1f),
                    onClick = { haptics.select(); onTab(item.route) },
                )
            }
            // All four tabs and this gap have weight 1, so each takes one fifth of the row's width
            // after the 8 dp horizontal padding.
            Spacer(Modifier.weight(1f)) // espaço do FAB central
            right.forEach { item ->
                TabButton(
                    item = item,
                    selected = current == item.route,
                    modifier = Modifier.weight(1f),
                    onClick = { haptics.select(); onTab(item.route) },
                )
            }
        }

        // FAB central elevado sobre a barra, com aro na cor de fundo.
        val fabSource = remember { MutableInteractionSource() }
        // The label is read here because stringResource is composable and cannot be called inside
        // the semantics block below.
        val fabDesc = stringResource(R.string.nav_new)
        // indication = null removes the ripple. Role.Button plus the content description gives
        // screen readers one label, and the inner icon's null description keeps it from being
        // announced a second time.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .guideTarget("nav.fab")
                .size(62.dp)
                .shadow(18.dp, androidx.compose.foundation.shape.CircleShape,
                    ambientColor = c.primary, spotColor = c.primary)
                .clip(androidx.compose.foundation.shape.CircleShape)
                .background(H6Gradients.aurora)
                .border(3.dp, c.bg.copy(alpha = 0.6f), androidx.compose.foundation.shape.CircleShape)
                .clickable(
                    interactionSource = fabSource,
                    indication = null,
                    role = Role.Button,
                    onClick = { haptics.confirm(); onAdd() },
                )
                .semantics { contentDescription = fabDesc },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Rounded.Add, contentDescription = null, tint = Color.White,
                modifier = Modifier.size(30.dp))
        }
    }
}

/**
 * One tab: the label and icon tint switch between primary and text2, and the icon scale animates
 * on selection.
 */
@Composable
private fun TabButton(item: TabItem, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val c = H6Theme.colors
    // Item selecionado ganha leve escala.
    val scale by animateFloatAsState(if (selected) 1.08f else 1f, label = "tabScale")
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(role = Role.Tab, onClick = onClick)
            .semantics { this.selected = selected }
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Icon(item.icon, contentDescription = null, modifier = Modifier.size(24.dp).scale(scale),
            tint = if (selected) c.primary else c.text2)
        Text(
            stringResource(item.label),
            color = if (selected) c.primary else c.text2,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
        )
    }
}

/** Prompts pós-login, um por vez.
 *  Oferecer biometria para acesso ao app; pedir permissão de notificações (Android 13+). */
@Composable
private fun PostLoginPrompts(container: AppContainer, prefs: AppPrefs) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // 0 = nada; 1 = biometria; 2 = notificações.
    var step by remember { mutableStateOf(0) }
    // The result arrives here after the system dialog. Whether it was granted or denied, the
    // boolean is handed to syncPostLoginPermission.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> scope.launch { syncPostLoginPermission(container, granted) } }

    // Checked once per composition of the prompts. A change in device biometric state while the
    // screen is shown is not seen here.
    val biometricAvailable = remember { Biometrics.isAvailable(context) }
    // Keyed on the two flags, so step is recomputed whenever the prefs passed in carry new values
    // for them.
    LaunchedEffect(prefs.biometricOffered, prefs.notificationsAsked) {
        step = when {
            // Biometrics comes first. For example, with both flags false and biometrics available,
            // step is 1. Once biometricOffered is true, step is 2 on API 33 and above, and 0 below
            // that.
            !prefs.biometricOffered && biometricAvailable -> 1
            !prefs.notificationsAsked && Build.VERSION.SDK_INT >= 33 -> 2
            else -> 0
        }
    }

    // Step 0 draws nothing. At most one dialog is composed at a time.
    when (step) {
        // Dismissing and "later" both call postLoginBiometricOffered, and only the confirm button
        // calls postLoginBiometricEnable.
        1 -> AlertDialog(
            onDismissRequest = { scope.launch { postLoginBiometricOffered(container) } },
            icon = { Icon(Icons.Rounded.Fingerprint, contentDescription = null) },
            title = { Text(stringResource(R.string.biom_prompt_title)) },
            text = { Text(stringResource(R.string.biom_prompt_body)) },
            confirmButton = {
                TextButton(onClick = { scope.launch { postLoginBiometricEnable(container) } }) {
                    Text(stringResource(R.string.biom_enable))
                }
            },
            dismissButton = {
                TextButton(onClick = { scope.launch { postLoginBiometricOffered(container) } }) {
                    Text(stringResource(R.string.common_later))
                }
            },
        )
        // Dismissing and "not now" call postLoginNotificationsAsked without showing the system
        // permission dialog.
        2 -> AlertDialog(
            onDismissRequest = { scope.launch { postLoginNotificationsAsked(container) } },
            icon = { Icon(Icons.Rounded.Notifications, contentDescription = null) },
            title = { Text(stringResource(R.string.notif_prompt_title)) },
            text = { Text(stringResource(R.string.notif_prompt_body)) },
            confirmButton = {
                TextButton(onClick = {
                    step = 0 // o resultado segue pelo callback do launcher
                    if (Build.VERSION.SDK_INT >= 33) {
                        // This guard mirrors the SDK condition that chooses step 2.
                        // POST_NOTIFICATIONS is a runtime permission only from API 33.
                        permLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                    }
                }) { Text(stringResource(R.string.common_allow), fontWeight = FontWeight.SemiBold) }
            },
            dismissButton = {
                TextButton(onClick = { scope.launch { postLoginNotificationsAsked(container) } }) {
                    Text(stringResource(R.string.common_not_now))
                }
            },
        )
    }
}
