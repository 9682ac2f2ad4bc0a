/*
 * Renders the sign-in screen and switches among four forms (login, registration, reset-code
 * request and reset by code) according to the mode held in the view model's state. The field text
 * lives here as saveable state shared by all forms, so an e-mail typed on login carries into
 * registration or reset. The view model sees those values only when a button calls one of its
 * methods. Its state drives the subtitle, the banners, the busy spinners and which form is shown,
 * while the session's logout reason is collected separately from the container. Mode changes go
 * through vm.setMode, and AnimatedContent cross-fades between the forms.
 */
package br.com.zenteria.h6finance.ui.screens.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.VpnKey
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.auth.AuthMode
import br.com.zenteria.h6finance.auth.AuthViewModel
import br.com.zenteria.h6finance.core.util.findActivity
import br.com.zenteria.h6finance.core.util.openCustomTab
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.SocialButton
import br.com.zenteria.h6finance.ui.components.SocialProvider
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.screens.onboarding.BrandMark
import br.com.zenteria.h6finance.ui.screens.onboarding.Wordmark
import br.com.zenteria.h6finance.ui.theme.H6Theme

/** Auth hub: login, register and forgot-password flows. */
@Composable
fun AuthScreen() {
    // The AppContainer comes from a CompositionLocal.
    val containerLocal = LocalAppContainer.current
    // viewModel with an initializer builds the AuthViewModel once per ViewModelStoreOwner and
    // hands back the same instance on recomposition and configuration change, so containerLocal is
    // captured only at first creation.
    val vm: AuthViewModel = viewModel(
        initializer = { AuthViewModel(containerLocal) },
    )

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so
    // updates emitted in the background are picked up when the screen becomes visible again.
    val state by vm.state.collectAsStateWithLifecycle()
    // Nullable reason held by the session; while it is non-null, a warning banner sits above the
    // forms until clearLogoutReason is called from the login field's edit handler.
    val logoutReason by containerLocal.session.logoutReason
        .collectAsStateWithLifecycle()

    val c = H6Theme.colors
    val context = LocalContext.current

    // rememberSaveable keeps these strings through configuration changes and process recreation.
    // The same login, password and confirm variables back fields in several modes, so switching
    // modes does not clear them. For example, a password typed on login reappears in the reset
    // form's "Nova senha" field.
    var login by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    // Written only in FORGOT_CODE mode, where the input is reduced to digits and capped at six
    // characters.
    var code by rememberSaveable { mutableStateOf("") }

    // The inset and keyboard paddings come after verticalScroll, so they apply inside the
    // scrolling content. When the keyboard opens, imePadding lengthens that content, and the lower
    // fields can be scrolled above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        BrandMark(size = 76.dp)
        Spacer(Modifier.height(14.dp))
        Wordmark(fontSize = 24f)
        Spacer(Modifier.height(8.dp))
        // The subtitle is an exhaustive when over AuthMode, so a new mode needs a branch here as
        // well as in the form selection below, or the code will not compile.
        Text(
            text = when (state.mode) {
                AuthMode.LOGIN -> "Seu dinheiro, sob controle."
                AuthMode.REGISTER -> "Crie sua conta grátis"
                AuthMode.FORGOT_EMAIL -> "Recuperar senha"
                AuthMode.FORGOT_CODE -> "Digite o código enviado"
            },
            color = c.text2,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(24.dp))

        // Banners stack in a fixed order: logout reason (warning colour), then error (danger),
        // then info (primary). Each appears only when its value is non-null and adds a 12 dp gap
        // below it.
        logoutReason?.let {
            Banner(it, c.warning)
            Spacer(Modifier.height(12.dp))
        }
        state.error?.let {
            Banner(it, c.danger)
            Spacer(Modifier.height(12.dp))
        }
        state.info?.let {
            Banner(it, c.primary)
            Spacer(Modifier.height(12.dp))
        }

        // The new form fades in over 250 ms while the old one fades out over 150 ms, and
        // animateContentSize smooths the height change between forms with different field counts.
        // The lambda branches on its own mode parameter, not state.mode, so the outgoing form
        // keeps drawing its own fields during the fade.
        AnimatedContent(
            targetState = state.mode,
            transitionSpec = {
                fadeIn(tween(250)) togetherWith fadeOut(tween(150))
            },
            modifier = Modifier.animateContentSize(),
            label = "authMode",
        ) { mode ->
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                when (mode) {
                    AuthMode.LOGIN -> {
                        // The tap does nothing when findActivity yields null, because the ?.let
                        // skips the view-model call.
                        SocialButton(
                            provider = SocialProvider.APPLE,
                            text = stringResource(R.string.auth_apple),
                            onClick = {
                                context.findActivity()?.let { vm.apple(it) }
                            },
                        )
                        // This spinner shows only while busyProvider equals "google", so other
                        // busy work leaves it idle.
                        SocialButton(
                            provider = SocialProvider.GOOGLE,
                            text = stringResource(R.string.auth_google),
                            onClick = {
                                context.findActivity()?.let { vm.google(it) }
                            },
                            loading = state.busyProvider == "google",
                        )
                        OrDivider()
                        // Editing this field also clears the session's logout reason, which
                        // removes the warning banner. No other field or mode clears it here.
                        H6TextField(
                            value = login,
                            onValueChange = {
                                login = it
                                containerLocal.session.clearLogoutReason()
                            },
                            label = "E-mail ou usuário",
                            leadingIcon = Icons.Rounded.Person,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Next,
                            ),
                        )
                        H6TextField(
                            value = password,
                            onValueChange = { password = it },
                            label = "Senha",
                            leadingIcon = Icons.Rounded.Lock,
                            isPassword = true,
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                        ) {
                            // Only the mode changes; the login and password text stay in their
                            // saveable variables.
                            TextButton(onClick = { vm.setMode(AuthMode.FORGOT_EMAIL) }) {
                                Text(
                                    "Esqueci minha senha",
                                    color = c.primary,
                                    style = MaterialTheme.typography.labelLarge,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                        // The spinner shows only when busy with no provider set, so a provider
                        // sign-in does not spin this button too. For example, busy=true with
                        // busyProvider="google" spins the Google button and leaves this one idle.
                        GradientButton(
                            text = stringResource(R.string.auth_login),
                            loading = state.busy && state.busyProvider == null,
                            onClick = { vm.login(login, password) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        TextButton(
                            onClick = { vm.setMode(AuthMode.REGISTER) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // buildString only joins two literals, giving "Não tem conta? Criar
                            // conta".
                            Text(
                                buildString {
                                    append("Não tem conta? ")
                                    append("Criar conta")
                                },
                                color = c.primary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }

                    AuthMode.REGISTER -> {
                        // Registration reuses the shared login variable as its e-mail field, so an
                        // address typed on the login form is already filled in here.
                        H6TextField(
                            value = name, onValueChange = { name = it },
                            label = "Nome", leadingIcon = Icons.Rounded.AccountCircle,
                        )
                        H6TextField(
                            value = login, onValueChange = { login = it },
                            label = "E-mail", leadingIcon = Icons.Rounded.Email,
                            keyboardType = KeyboardType.Email,
                        )
                        H6TextField(
                            value = password, onValueChange = { password = it },
                            label = "Senha (mín. 8 caracteres)", leadingIcon = Icons.Rounded.Lock,
                            isPassword = true,
                        )
                        H6TextField(
                            value = confirm, onValueChange = { confirm = it },
                            label = "Confirmar senha", leadingIcon = Icons.Rounded.Lock,
                            isPassword = true,
                        )
                        // Unlike the login button, this spinner follows state.busy alone, without
                        // checking busyProvider.
                        GradientButton(
                            text = stringResource(R.string.auth_register),
                            loading = state.busy,
                            onClick = { vm.register(name, login, password, confirm) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text(
                            "Ao criar a conta você concorda com os Termos de Uso e a Política de Privacidade.",
                            color = c.text2,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            // Each legal page opens in a custom tab through the composable's
                            // context; the registration form stays as it is underneath.
                            TextButton(onClick = {
                                openCustomTab(
                                    context,
                                    "https://app.example/legal/termos.php",
                                )
                            }) {
                                Text(
                                    "Termos",
                                    color = c.primary,
                                    style = MaterialTheme.typography.labelMedium,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                            TextButton(onClick = {
                                openCustomTab(
                                    context,
                                    "https://app.example/legal/privacidade.php",
                                )
                            }) {
                                Text(
                                    "Privacidade",
                                    color = c.primary,
                                    style = MaterialTheme.typography.labelMedium,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                        TextButton(
                            onClick = { vm.setMode(AuthMode.LOGIN) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(
                                "Já tem conta? Entrar",
                                color = c.primary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }

                    // The reset request shares the login variable, so an address typed on the
                    // login form is prefilled.
                    AuthMode.FORGOT_EMAIL -> {
                        Text(
                            "Informe o e-mail da sua conta. Enviaremos um código de 6 dígitos para criar uma nova senha.",
                            color = c.text2,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        H6TextField(
                            value = login, onValueChange = { login = it },
                            label = "E-mail", leadingIcon = Icons.Rounded.Email,
                            keyboardType = KeyboardType.Email,
                        )
                        // forgot receives the current login text.
                        GradientButton(
                            text = "Enviar código",
                            loading = state.busy,
                            onClick = { vm.forgot(login) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        TextButton(
                            onClick = { vm.setMode(AuthMode.LOGIN) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("Voltar ao login", color = c.primary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold)
                        }
                    }

                    AuthMode.FORGOT_CODE -> {
                        // filter runs before take, so pasting "12-34 567" first keeps the digits
                        // "1234567" and then the first six, "123456". Any non-digit typed is
                        // dropped immediately.
                        H6TextField(
                            value = code, onValueChange = { code = it.filter(Char::isDigit).take(6) },
                            label = "Código de 6 dígitos", leadingIcon = Icons.Rounded.VpnKey,
                            keyboardType = KeyboardType.NumberPassword,
                        )
                        H6TextField(
                            value = password, onValueChange = { password = it },
                            label = "Nova senha", leadingIcon = Icons.Rounded.Lock,
                            isPassword = true,
                        )
                        H6TextField(
                            value = confirm, onValueChange = { confirm = it },
                            label = "Confirmar nova senha", leadingIcon = Icons.Rounded.Lock,
                            isPassword = true,
                        )
                        // reset receives the code and both passwords but no e-mail from this
                        // screen; the address is not read from the login field here.
                        GradientButton(
                            text = "Salvar nova senha",
                            loading = state.busy,
                            onClick = { vm.reset(code, password, confirm) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Resending reads state.resetEmail from the view model, not the login text
                        // field, so the code goes to the address held in state even if the field
                        // now shows different text.
                        TextButton(
                            onClick = { vm.forgot(state.resetEmail) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("Reenviar código", color = c.primary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold)
                        }
                        TextButton(
                            onClick = { vm.setMode(AuthMode.LOGIN) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("Voltar ao login", color = c.primary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
        // The bottom spacer leaves 24 dp under the last button when the content is scrolled to its
        // end.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * The background is the given colour at 14% alpha, while the text always uses the theme's main
 * text colour, so only the tint tells a warning, error or info banner apart.
 */
@Composable
private fun Banner(text: String, color: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(color.copy(alpha = 0.14f))
            .padding(12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text,
            color = H6Theme.colors.text,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Two 1 dp lines with equal weight split the width left over after the label, which keeps the
 * label centred between them.
 */
@Composable
private fun OrDivider() {
    val c = H6Theme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.weight(1f).height(1.dp).background(c.border))
        Text(
            "ou com e-mail",
            modifier = Modifier.padding(horizontal = 12.dp),
            color = c.text2,
            style = MaterialTheme.typography.labelMedium,
        )
        Box(Modifier.weight(1f).height(1.dp).background(c.border))
    }
}
