/*
 * Compose screens for the profile, security, interest and penalty, tithe, notification and CSV
 * export settings. Each public screen copies fields of the Bootstrap user into remembered local
 * state and draws inside SettingsScaffold. On save it sends a JSON patch through
 * accountRepo.updateMe in a coroutine from rememberCoroutineScope. On ApiResult.Ok the user
 * returned by the server is pushed into container.session and a success toast is shown; on
 * ApiResult.Err the error message is toasted. A busy or progress flag is set before the launch and
 * cleared after the result is handled, and it drives the button's loading state, so edits stay
 * local until a request succeeds.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.SessionInfo
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.rememberHaptics
import br.com.zenteria.h6finance.security.Biometrics
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6Chip
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.IconBubble
import br.com.zenteria.h6finance.ui.components.LinearBar
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.MoneyTextField
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.components.StatusPill
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.H6Theme
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.YearMonth
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Settings & account screens.
 */

/** Updates the current user, pushes the result into the session and toasts the outcome. */
internal suspend fun patchMe(
    container: AppContainer,
    toast: ToastController,
    fields: JsonObject,
    ok: String = "Preferências salvas",
): Boolean = when (val r = container.accountRepo.updateMe(fields)) {
    is ApiResult.Ok -> {
        // The session gets the user object the server sent back, not the fields that were sent, so
        // it holds whatever the server accepted. The result is true so callers can branch on
        // success.
        container.session.updateUser(r.data.user); toast.success(ok); true
    }
    is ApiResult.Err -> {
        // On failure the session is left as it was and false is returned.
        toast.error(r.error.message); false
    }
}

/**
 * Gives every settings page the same shape: a top bar whose back action pops the nav stack, and a
 * scrolling column below it. The inset and padding modifiers come after verticalScroll, so they
 * pad the scrolled content; this lets the user scroll fields out from under the navigation bar or
 * the open keyboard.
 */
@Composable
private fun SettingsScaffold(title: String, nav: NavController, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        H6TopBar(title, onBack = { nav.popBackStack() })
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            content()
            // Extra space after the caller's content, so the last item does not sit flush against
            // the bottom edge.
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * The text column takes weight(1f), so it fills the free width and pins the switch to the right
 * edge. Only the Switch reacts to taps and uses enabled; the icon and text are not clickable.
 */
@Composable
internal fun SwitchRow(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    val c = H6Theme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBubble(icon, c.primary, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = c.text, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) Text(
                subtitle,
                color = c.text2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/**
 * name and phone are copied from boot.user once, because remember has no key. A change to boot
 * while the screen is open does not reset what the user typed. Saving is disabled while the name
 * is blank.
 */
@Composable
fun ProfileScreen(nav: NavController, boot: Bootstrap) {
    val container = LocalAppContainer.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val c = H6Theme.colors
    val name = remember { mutableStateOf(boot.user.name) }
    // A null phone becomes an empty string, so the field always has a non-null value to edit.
    val phone = remember { mutableStateOf(boot.user.phone.orEmpty()) }
    val busy = remember { mutableStateOf(false) }
    SettingsScaffold("Perfil", nav) {
        GlassCard(Modifier.fillMaxWidth()) {
            with(ProfileFieldsContent(boot, name, phone)) { Content() }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (boot.user.googleLinked) StatusPill("Google vinculado", tint = c.success)
            if (boot.user.appleLinked) StatusPill("Apple vinculado", tint = c.success)
            if (boot.user.isLegacy) StatusPill("Conta principal", tint = c.primary)
        }
        boot.user.createdAt?.let {
            Text(
                "Conta criada em ${Dates.br(it)}",
                color = c.text2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        GradientButton(
            "Salvar",
            onClick = {
                busy.value = true
                scope.launch {
                    // The request body comes from ProfileSchemas.payload with the current field
                    // values.
                    when (val r = container.accountRepo.updateMe(
                        ProfileSchemas.payload(name.value, phone.value)
                    )) {
                        is ApiResult.Ok -> {
                            container.session.updateUser(r.data.user)
                            // Going back happens only after a successful save. On an error the
                            // screen stays open with the typed values, so the user can try again.
                            toast.success("Perfil atualizado"); nav.popBackStack()
                        }
                        is ApiResult.Err -> toast.error(r.error.message)
                    }
                    // Runs after either branch, so the button leaves its loading state whether the
                    // call worked or failed.
                    busy.value = false
                }
            },
            enabled = name.value.isNotBlank(),
            loading = busy.value,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Fetches the active sessions once and holds the password form state at screen level. That state
 * is handed to SecurityScreenColumnContent together with the repo, scope and toast it needs to act.
 */
@Composable
fun SecurityScreen(nav: NavController, boot: Bootstrap, prefs: AppPrefs) {
    val container = LocalAppContainer.current
    val toast = LocalToast.current
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val c = H6Theme.colors
    // The biometric check runs once and is remembered, not on every recomposition.
    val bioAvailable = remember { Biometrics.isAvailable(context) }
    // null means the list has not loaded yet. A list, even an empty one, means the fetch has
    // finished.
    val sessions = remember { mutableStateOf<List<SessionInfo>?>(null) }

    val current = remember { mutableStateOf("") }
    val newPass = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    // With the Unit key the fetch starts once when the screen enters composition, and it is
    // cancelled if the screen leaves first.
    LaunchedEffect(Unit) {
        when (val r = container.accountRepo.sessions()) {
            is ApiResult.Ok -> sessions.value = r.data.sessions
            is ApiResult.Err -> {
                // An empty list is set on failure so the state no longer reads as not yet loaded;
                // the error is also toasted.
                sessions.value = emptyList(); toast.error(r.error.message)
            }
        }
    }

    SettingsScaffold("Segurança", nav) {
        // Biometric login.
        GlassCard(Modifier.fillMaxWidth()) {
            SecurityBiometricCard(bioAvailable, prefs, context, scope, container, haptics)
        }

        SectionHeader("Sessões ativas")

        // ---- Sessões lista.
        GlassCard(Modifier.fillMaxWidth()) {
            SecuritySessionsContent(c, sessions, scope, container, toast)
        }

        // ---- Senha.
        SectionHeader(if (boot.user.hasPassword) "Alterar senha" else "Criar senha")
        GlassCard(Modifier.fillMaxWidth()) {
            SecurityScreenColumnContent(
                boot, toast, scope, container, haptics,
                current, newPass, confirm, busy,
            )
        }
    }
}

/**
 * Legacy accounts get a read-only card. All other users get JurosForm, whose four values are
 * seeded from the user and sent together in one patch when saved.
 */
@Composable
fun JurosScreen(nav: NavController, boot: Bootstrap) {
    val container = LocalAppContainer.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val c = H6Theme.colors
    val u = boot.user

    val tipo = remember { mutableStateOf(u.jurosTipo) }
    val valor = remember { mutableDoubleStateOf(u.jurosValor) }
    val multa = remember { mutableDoubleStateOf(u.multaPercent) }
    val domingo = remember { mutableStateOf(u.toleranciaDomingo) }
    val busy = remember { mutableStateOf(false) }

    SettingsScaffold("Juros e multa", nav) {
        // The isLegacy branch shows no form and no save action.
        if (u.isLegacy) GlassCard(Modifier.fillMaxWidth()) {
            LegacyJurosCard(c)
        }
        else JurosForm(
            tipo.value, { tipo.value = it },
            valor.doubleValue, { valor.doubleValue = it },
            multa.doubleValue, { multa.doubleValue = it },
            domingo.value, { domingo.value = it },
            busy.value,
        ) {
            busy.value = true
            scope.launch {
                when (val r = container.accountRepo.updateMe(
                    buildJsonObject {
                        // All four keys are sent on every save, even if only one changed. The
                        // juros_valor number means money per day or percent per month depending on
                        // juros_tipo.
                        put("juros_tipo", tipo.value)
                        put("juros_valor", valor.doubleValue)
                        put("multa_percent", multa.doubleValue)
                        put("tolerancia_domingo", domingo.value)
                    }
                )) {
                    is ApiResult.Ok -> {
                        container.session.updateUser(r.data.user)
                        toast.success("Juros atualizados")
                    }
                    is ApiResult.Err -> toast.error(r.error.message)
                }
                busy.value = false
            }
        }
    }
}

/**
 * Holds no state of its own: every value comes from the caller and every change goes back through
 * a callback. onSave is the trailing lambda, which the caller uses to send the request.
 */
@Composable
private fun JurosForm(
    tipo: String,
    onTipo: (String) -> Unit,
    valor: Double,
    onValor: (Double) -> Unit,
    multa: Double,
    onMulta: (Double) -> Unit,
    domingo: Boolean,
    onDomingo: (Boolean) -> Unit,
    busy: Boolean,
    onSave: () -> Unit,
) {
    val c = H6Theme.colors
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(
            "Os juros são apenas uma sugestão no valor da baixa — o valor recebido é sempre o que você digitar.",
            color = c.text2,
            style = MaterialTheme.typography.bodyMedium,
        )
        GlassCard(Modifier.fillMaxWidth()) {
            Text("Tipo de juros", color = c.text2, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chip selection compares tipo with the exact strings "fixo_dia" and
                // "percent_mes". Any other value leaves both chips unselected.
                H6Chip(
                    "Valor fixo por dia",
                    selected = tipo == "fixo_dia",
                    onClick = { onTipo("fixo_dia") },
                )
                H6Chip(
                    "% ao mês (pro-rata)",
                    selected = tipo == "percent_mes",
                    onClick = { onTipo("percent_mes") },
                )
            }
            Spacer(Modifier.height(12.dp))
            // One valor field serves both modes: it is a money input for "fixo_dia" and a percent
            // stepper otherwise. When the type is switched, the old number is kept and read under
            // the new meaning.
            if (tipo == "fixo_dia") MoneyTextField(
                valor, onValor, "Juros por dia de atraso",
            ) else PercentStepper("Juros ao mês", valor, onValor)

            Spacer(Modifier.height(12.dp))
            PercentStepper("Multa (única)", multa, onMulta)

            Spacer(Modifier.height(8.dp))
            SwitchRow(
                Icons.Rounded.Schedule,
                "Tolerância de domingo",
                "Vencimento no domingo pode ser pago na segunda sem juros",
                domingo,
                onDomingo,
            )
        }
        GradientButton("Salvar", onClick = onSave, loading = busy, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Each press moves the value by 0.5, clamped to the range 0 to 100. For example, 99.8 becomes
 * 100.3 and is clamped to 100.0, and 0.3 becomes 0.0. A value not on the 0.5 grid stays off it, so
 * 2.3 steps to 2.8.
 */
@Composable
private fun PercentStepper(
    label: String,
    value: Double,
    onChange: (Double) -> Unit,
) {
    val c = H6Theme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = c.text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        IconButton(onClick = { onChange(max(value - 0.5, 0.0)) }) {
            Icon(Icons.Rounded.Remove, "Diminuir", tint = c.text)
        }
        // Shows one decimal with the pt-BR comma as separator, and %% prints a literal percent
        // sign, so 2.5 is shown as "2,5%".
        Text(
            "%.1f%%".format(Locale.forLanguageTag("pt-BR"), value),
            modifier = Modifier.width(64.dp),
            textAlign = TextAlign.Center,
            color = c.text,
            style = MaterialTheme.typography.titleMedium,
        )
        IconButton(onClick = { onChange(min(value + 0.5, 100.0)) }) {
            Icon(Icons.Rounded.Add, "Aumentar", tint = c.text)
        }
    }
}

/**
 * Only the enabled flag is kept here. This screen has no save button; the scope, container, toast
 * and on state are passed to DizimoSwitch.
 */
@Composable
fun DizimoScreen(nav: NavController, boot: Bootstrap) {
    val container = LocalAppContainer.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val c = H6Theme.colors
    val on = remember { mutableStateOf(boot.user.dizimoEnabled) }
    SettingsScaffold("Dízimo e primícias", nav) {
        GlassCard(Modifier.fillMaxWidth()) {
            DizimoSwitch(scope, container, toast, on)
        }
        Text(
            "Dízimo = 10% das entradas realizadas no mês. Primícias = entradas realizadas ÷ dias do mês (o valor de um dia de renda).",
            color = c.text2,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The three preferences are copied from the user once. None of them is sent until Save is pressed,
 * and then all three go out in one patch.
 */
@Composable
fun NotificationPrefsScreen(nav: NavController, boot: Bootstrap) {
    val container = LocalAppContainer.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val c = H6Theme.colors
    val morning = remember { mutableStateOf(boot.user.morningEmail) }
    val push = remember { mutableStateOf(boot.user.pushEnabled) }
    // mutableIntStateOf holds the hour as a primitive int, without boxing it.
    val hour = remember { mutableIntStateOf(boot.user.notifyHour) }
    val busy = remember { mutableStateOf(false) }

    SettingsScaffold("Notificações", nav) {
        GlassCard(Modifier.fillMaxWidth()) {
            NotificationFields(morning, push, c, hour)
        }
        // Opens the system notification settings for this app.
        TextButton(onClick = {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            runCatching { context.startActivity(intent) }
        }) {
            // The click handler wraps startActivity in runCatching. If no activity can handle the
            // intent, the tap does nothing and no toast is shown.
            NotificationsLinkLabel(c)
        }
        GradientButton(
            "Salvar",
            onClick = {
                busy.value = true
                scope.launch {
                    when (val r = container.accountRepo.updateMe(
                        buildJsonObject {
                            put("morning_email", morning.value)
                            put("push_enabled", push.value)
                            // The hour is sent as the int held in state; this code does not check
                            // its range.
                            put("notify_hour", hour.intValue)
                        }
                    )) {
                        is ApiResult.Ok -> {
                            container.session.updateUser(r.data.user)
                            toast.success("Preferências salvas")
                        }
                        is ApiResult.Err -> toast.error(r.error.message)
                    }
                    busy.value = false
                }
            },
            loading = busy.value,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * progress works as a small state machine: null means idle, 0f means the request is running, 0.85f
 * means the CSV arrived and sharing is under way, and it goes back to null at the end. The button
 * shows loading whenever progress is not null.
 */
@Composable
fun ExportScreen(nav: NavController, boot: Bootstrap) {
    val container = LocalAppContainer.current
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val c = H6Theme.colors
    // Starts at one month, which covers the current calendar month.
    val months = remember { mutableIntStateOf(1) }
    val progress = remember { mutableStateOf<Float?>(null) }

    SettingsScaffold("Exportar CSV", nav) {
        Text(
            "Gera uma planilha (CSV com ponto e vírgula, pronta para Excel/Google Planilhas) com todos os lançamentos do período e abre o compartilhamento.",
            color = c.text2,
            style = MaterialTheme.typography.bodyMedium,
        )
        GlassCard(Modifier.fillMaxWidth()) {
            ExportPeriodSection(c, months)
        }
        // The bar shows only while an export is running.
        progress.value?.let { LinearBar(it, c.primary, height = 8.dp) }
        GradientButton(
            "Gerar e compartilhar",
            onClick = {
                progress.value = 0f
                scope.launch {
                    val today = java.time.LocalDate.now()
                    // From the first day of the oldest selected month to the end of the current month.
                    val first = today.withDayOfMonth(1).minusMonths((months.intValue - 1).toLong())
                    val last = today.withDayOfMonth(today.lengthOfMonth())
                    when (val r = container.financeRepo.exportCsv(first.toString(), last.toString())) {
                        is ApiResult.Ok -> {
                            progress.value = 0.85f
                            // The share subject is stamped to the minute, so two exports in the
                            // same minute get the same subject.
                            val ts = java.time.LocalDateTime.now()
                                .format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd-HHmm"))
                            // shareCsv returns a Result. Success and failure each show their own
                            // toast, and a failure with no message falls back to a fixed text.
                            val file = writeExportFile(context, YearMonth.from(first), YearMonth.from(last), r.data.items)
                            ExportShare.shareCsv(context, file, "h6finance-$ts.csv")
                                .onSuccess { toast.success("Exportação pronta") }
                                .onFailure { toast.error(it.message ?: "Não foi possível compartilhar") }
                        }
                        is ApiResult.Err -> toast.error(r.error.message)
                    }
                    // Cleared after every outcome, which hides the bar and re-enables the button.
                    progress.value = null
                }
            },
            icon = Icons.Rounded.Download,
            loading = progress.value != null,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Contas legacy: juros e multa vêm do sistema principal e só são informados aqui. */
@Composable
private fun LegacyJurosCard(c: H6Colors) {
    Text("Conta principal", color = c.text, style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(6.dp))
    Text(
        "Os juros e a multa desta conta seguem a configuração do sistema principal.",
        color = c.text2,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** E-mail da manhã, push e o horário dos avisos (0–23 h, de hora em hora). */
@Composable
private fun NotificationFields(
    morning: MutableState<Boolean>,
    push: MutableState<Boolean>,
    c: H6Colors,
    hour: MutableIntState,
) {
    SwitchRow(Icons.Rounded.Email, "Resumo da manhã por e-mail", "Vencimentos do dia e atrasados", morning.value, { morning.value = it })
    SwitchRow(Icons.Rounded.Notifications, "Lembretes no celular", "Avisos de vencimento neste aparelho", push.value, { push.value = it })
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("Horário dos avisos", color = c.text, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        IconButton(onClick = { hour.intValue = max(hour.intValue - 1, 0) }) {
            Icon(Icons.Rounded.Remove, "Mais cedo", tint = c.text)
        }
        Text(
            "%02d:00".format(hour.intValue),
            modifier = Modifier.width(64.dp),
            textAlign = TextAlign.Center,
            color = c.text,
            style = MaterialTheme.typography.titleMedium,
        )
        IconButton(onClick = { hour.intValue = min(hour.intValue + 1, 23) }) {
            Icon(Icons.Rounded.Add, "Mais tarde", tint = c.text)
        }
    }
}

@Composable
private fun NotificationsLinkLabel(c: H6Colors) = Text("Abrir ajustes de notificação do Android", color = c.primary)
