/*
 * Compose screen for creating a client or editing an existing one. With a non-null codigo it loads
 * the client once through clientsRepo.detail and fills the saveable text fields; without one it
 * adds a card for the first service. Submitting validates locally, then calls either update with
 * the plain field object or create with those fields plus a "servico" entry, both built by dados.
 * On success it signals dataBus, shows a toast and leaves the screen, and after a create it opens
 * the new client's route.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Notes
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.rememberHaptics
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Theme
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Composable
fun ClientEditorScreen(nav: NavController, codigo: String?) {
    val container = LocalAppContainer.current
    val c = H6Theme.colors
    val toast = LocalToast.current
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()
    // Fixed by whether a code was passed; it picks the title, the button label, whether the
    // service card shows, which checks run and update versus create.
    val isEdit = codigo != null

    // The five text fields use rememberSaveable, so typed text survives recreation; the flags
    // below use plain remember.
    var nome by rememberSaveable { mutableStateOf("") }
    var contato by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var documento by rememberSaveable { mutableStateOf("") }
    var observacoes by rememberSaveable { mutableStateOf("") }
    // Held with plain remember, so unlike the text fields the service form is not restored after
    // the activity is recreated.
    val service = remember { mutableStateOf(ServiceForm()) }

    // Starts true only in edit mode, so a create form never shows the skeleton and an edit form
    // shows it until the load finishes.
    var loading by remember { mutableStateOf(isEdit) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on codigo, so the load runs again if a different code arrives and overwrites whatever
    // the fields hold.
    LaunchedEffect(codigo) {
        if (codigo != null) {
            // On Err the fields stay empty and the message appears above the button.
            when (val r = container.clientsRepo.detail(codigo)) {
                is ApiResult.Ok -> {
                    nome = r.data.nome
                    contato = r.data.contato.orEmpty()
                    email = r.data.email.orEmpty()
                    documento = r.data.documento.orEmpty()
                    observacoes = r.data.observacoes.orEmpty()
                }
                is ApiResult.Err -> error = r.error.message
            }
            // Cleared after either branch, so a failed load still reveals the form instead of
            // leaving the skeleton up.
            loading = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        H6TopBar(title = if (isEdit) "Editar cliente" else "Novo cliente", onBack = { nav.popBackStack() })
        if (loading) {
            SkeletonList(rows = 5, modifier = Modifier.padding(20.dp))
            // Column is inline, so this returns from the whole screen composable; only the top bar
            // and skeleton are drawn while loading.
            return
        }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            GlassCard(Modifier.fillMaxWidth()) {
                Text("Dados do cliente", color = c.text, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    H6TextField(nome, { nome = it }, label = "Nome", leadingIcon = Icons.Rounded.Person)
                    H6TextField(contato, { contato = it }, label = "Telefone / WhatsApp", leadingIcon = Icons.Rounded.Phone, keyboardType = KeyboardType.Phone)
                    H6TextField(email, { email = it }, label = "E-mail", leadingIcon = Icons.Rounded.Email, keyboardType = KeyboardType.Email)
                    H6TextField(documento, { documento = it }, label = "CPF / CNPJ (opcional)", leadingIcon = Icons.Rounded.Description, keyboardType = KeyboardType.Number)
                    H6TextField(observacoes, { observacoes = it }, label = "Observações", leadingIcon = Icons.Rounded.Notes, singleLine = false, minLines = 2)
                }
            }
            // Only a new client gets a first service; an edit sends client fields alone.
            if (!isEdit) {
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("Primeiro serviço", color = c.text, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(10.dp))
                    ServiceFormFields(service.value, { service.value = it })
                }
            }
            error?.let { Text(it, color = c.danger, style = MaterialTheme.typography.bodyMedium) }
            GradientButton(
                text = if (isEdit) "Salvar alterações" else "Cadastrar cliente",
                onClick = {
                    val err = when {
                        // The first failing check wins: a blank name reports the name even if the
                        // e-mail is also bad.
                        nome.isBlank() -> "Informe o nome do cliente."
                        // Only checks for an '@' and only when something was typed, so "a@" passes
                        // and an empty e-mail is allowed.
                        email.isNotBlank() && !email.contains('@') -> "E-mail inválido."
                        // Service validation runs only on create, and its result, null or a
                        // message, becomes the error.
                        !isEdit -> service.value.validate()
                        else -> null
                    }
                    if (err != null) {
                        // Returns before saving is set, so the button never shows its loading
                        // state for a local error.
                        error = err; haptics.reject(); return@GradientButton
                    }
                    error = null; saving = true
                    scope.launch {
                        // Tests codigo directly rather than isEdit so the compiler smart-casts it
                        // to a non-null String for update.
                        val r = if (codigo != null) {
                            container.clientsRepo.update(codigo, dados(nome, contato, email, documento, observacoes))
                        } else {
                            // JsonObject is a Map, so adding the pair yields a plain map with an
                            // extra "servico" key, which is then wrapped back into a JsonObject.
                            container.clientsRepo.create(
                                JsonObject(
                                    dados(nome, contato, email, documento, observacoes) +
                                        ("servico" to service.value.toJson(true))
                                )
                            )
                        }
                        // Reset before the result is handled, so the button stops loading on both
                        // success and failure.
                        saving = false
                        when (r) {
                            is ApiResult.Ok -> {
                                haptics.confirm()
                                container.dataBus.changed()
                                toast.success(if (isEdit) "Dados atualizados" else "Cliente cadastrado — 6 faturas geradas")
                                // Popping first and then navigating replaces the editor with the
                                // new client's screen, so going back skips the form.
                                nav.popBackStack()
                                // Prefers codigo and falls back to id; if both are null or blank
                                // after a create, the user just lands on the previous screen.
                                val novoCodigo = r.data.codigo ?: r.data.id
                                if (!isEdit && !novoCodigo.isNullOrBlank()) {
                                    nav.navigate(Routes.client(novoCodigo))
                                }
                            }
                            is ApiResult.Err -> { haptics.reject(); error = r.error.message }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                loading = saving,
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Every key is always sent, each value trimmed: a name typed as "  Ana " goes out as "Ana", and an
 * untouched optional field goes out as "" rather than being left out.
 */
private fun dados(
    nome: String, contato: String, email: String, documento: String, observacoes: String,
): JsonObject = buildJsonObject {
    put("nome", nome.trim())
    put("contato", contato.trim())
    put("email", email.trim())
    put("documento", documento.trim())
    put("observacoes", observacoes.trim())
}
