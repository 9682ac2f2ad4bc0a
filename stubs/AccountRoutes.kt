// API stand-in for H6Finance's backend, which can't be had: sign-up/sign-in, password reset (the 6-digit code is
// printed to this process's stdout in place of an e-mail), sessions, profile, bootstrap, notifications, reminders,
// and the billing / payment / social sign-in providers, which are stand-ins that answer "not paid" or refuse.
package br.com.zenteria.h6finance.stub

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

fun StandInStore.userJson(u: UserRec): JsonObject = obj(
    "id" to "${u.id}", "name" to u.name, "email" to u.email, "username" to u.username, "phone" to u.phone,
    "is_legacy" to u.isLegacy, "is_admin" to u.isAdmin, "plan" to u.plan, "pro_until" to u.proUntil,
    "pro_source" to u.proSource, "dizimo_enabled" to u.dizimoEnabled, "juros_tipo" to u.jurosTipo,
    "juros_valor" to u.jurosValor, "multa_percent" to u.multaPercent, "tolerancia_domingo" to u.toleranciaDomingo,
    "morning_email" to u.morningEmail, "push_enabled" to u.pushEnabled, "notify_hour" to u.notifyHour,
    "has_password" to (u.password != null), "apple_linked" to u.appleLinked, "google_linked" to u.googleLinked,
    "created_at" to u.createdAt,
)

private fun Call.auth(u: UserRec, isNew: Boolean = false): JsonObject {
    val s = st.openSession(u, body.text("platform"), body.text("device_name"))
    return obj("token" to s.token, "user" to st.userJson(u), "is_new" to isNew)
}

private fun Call.password(key: String): String {
    val pw = body.str(key).orEmpty()
    if (pw.length < 8) bad("A senha precisa ter pelo menos 8 caracteres.")
    return pw
}

private fun refuse(code: String, message: String, extra: Map<String, Any?> = emptyMap()): Nothing = fail(400, code, message, extra)

fun Routes.accountRoutes() {
    // ── Auth ───────────────────────────────────────────────────────────────
    post("auth/register", auth = false) {
        val name = body.text("name") ?: bad("Informe seu nome.")
        val email = body.text("email")?.takeIf { EMAIL.matches(it) } ?: bad("Informe um e-mail válido.")
        val pw = password("password")
        if (st.userByEmail(email) != null) fail(409, "CONFLICT", "Este e-mail já está cadastrado.")
        auth(st.createUser(name, email, pw), isNew = true)
    }
    post("auth/login", auth = false) {
        val u = st.userByLogin(body.text("login").orEmpty())
        if (u == null || u.password == null || u.password != body.str("password"))
            fail(401, "INVALID_CREDENTIALS", "E-mail/usuário ou senha incorretos.")
        auth(u)
    }
    post("auth/google", auth = false) { refuse("PROVIDER_UNAVAILABLE", "Login com Google indisponível.") }
    post("auth/apple", auth = false) { refuse("PROVIDER_UNAVAILABLE", "Login com Apple indisponível.") }
    get("auth/apple/web/start", auth = false) { Redirect("h6finance://auth?error=unavailable") }
    post("auth/forgot", auth = false) {
        val email = body.text("email") ?: bad("Informe um e-mail válido.")
        val u = st.userByEmail(email)
        if (u != null) {
            val code = (100000..999999).random().toString()
            st.resetCodes[u.email.lowercase()] = code to st.now().plusMinutes(15)
            println("[stand-in] e-mail para ${u.email}: seu código de redefinição de senha é $code (válido por 15 minutos)")
        }
        obj("message" to "Se houver uma conta com esse e-mail, enviamos um código de 6 dígitos.", "sent" to true)
    }
    post("auth/reset", auth = false) {
        val email = body.text("email").orEmpty().lowercase()
        val entry = st.resetCodes[email]
        val u = st.userByEmail(email)
        if (u == null || entry == null || entry.first != body.text("code") || st.now().isAfter(entry.second))
            bad("Código inválido ou expirado.")
        u.password = password("password")
        st.resetCodes.remove(email)
        auth(u)
    }
    post("auth/logout", auth = false) {
        token?.let { st.sessions.remove(it) }
        obj("message" to "Você saiu da conta.")
    }

    // ── Bootstrap and profile ──────────────────────────────────────────────
    get("bootstrap") {
        val u = user
        obj(
            "user" to st.userJson(u),
            "entitlements" to st.entitlements(u),
            "settings" to obj(
                "price_pro" to StandInStore.PRICE, "trial_days" to StandInStore.TRIAL_DAYS,
                "allow_external_payment_ios" to false, "allow_external_payment_android" to true,
                "min_app_version_ios" to "1.0.0", "min_app_version_android" to "1.0.0",
                "support_email" to "support@app.example",
                "terms_url" to "https://app.example/legal/termos.php",
                "privacy_url" to "https://app.example/legal/privacidade.php",
                "iap_product_android" to "h6finance_pro_monthly",
            ),
            // A legacy user (an account from the old web system) keeps links to its pages there.
            "legacy_links" to if (!u.isLegacy) emptyList() else listOf(
                obj("titulo" to "Sistema antigo", "url" to "https://app.example/legado/", "icone" to "history"),
            ),
            "unread_notifications" to st.notifications.count { it.userId == u.id && it.readAt == null },
            "guide_done" to u.guideDone.toList(),
        )
    }
    patch("me") {
        val u = user
        if (body.has("name")) u.name = body.text("name") ?: bad("Informe seu nome.")
        if (body.has("phone")) u.phone = body.text("phone")
        body.str("juros_tipo")?.let { if (it !in setOf("fixo_dia", "percent_mes")) bad("Tipo de juros inválido."); u.jurosTipo = it }
        body.dbl("juros_valor")?.let { u.jurosValor = it.coerceAtLeast(0.0) }
        body.dbl("multa_percent")?.let { u.multaPercent = it.coerceIn(0.0, 100.0) }
        body.bool("tolerancia_domingo")?.let { u.toleranciaDomingo = it }
        body.bool("dizimo_enabled")?.let { u.dizimoEnabled = it }
        body.bool("morning_email")?.let { u.morningEmail = it }
        body.bool("push_enabled")?.let { u.pushEnabled = it }
        body.int("notify_hour")?.let { u.notifyHour = it.coerceIn(0, 23) }
        obj("user" to st.userJson(u))
    }
    post("me/password") {
        val u = user
        if (u.password != null && body.str("current") != u.password) bad("Senha atual incorreta.")
        val created = u.password == null
        u.password = password("new")
        obj("message" to if (created) "Senha criada." else "Senha alterada.")
    }
    delete("me") {
        if (body.str("confirm") != "EXCLUIR") bad("Digite EXCLUIR para confirmar.")
        st.deleteUser(user)
        obj("message" to "Conta excluída.")
    }
    get("me/sessions") {
        val u = user
        obj("sessions" to st.sessions.values.filter { it.userId == u.id }.sortedByDescending { it.lastUsedAt }.map {
            obj("id" to "${it.id}", "platform" to it.platform, "device_name" to it.deviceName,
                "last_used_at" to it.lastUsedAt, "current" to (it.token == token))
        })
    }
    delete("me/sessions/{id}") {
        val u = user
        val s = st.sessions.values.find { "${it.id}" == p("id") && it.userId == u.id } ?: notFound("Sessão não encontrada.")
        if (s.token == token) bad("Para encerrar este aparelho, use Sair.")
        st.sessions.remove(s.token)
        obj("message" to "Sessão encerrada.")
    }
    put("me/guide") {
        val u = user
        val done = body.strList("done") ?: bad("Lista inválida.")
        u.guideDone.clear(); u.guideDone.addAll(done)
        obj("guide_done" to u.guideDone.toList())
    }
    post("me/push-token") {
        val u = user
        val t = body.text("token") ?: bad("Token ausente.")
        if (t !in u.pushTokens) u.pushTokens += t
        obj("message" to "Token registrado.")
    }

    // ── Notifications and reminders ────────────────────────────────────────
    get("notifications") {
        val u = user
        val mine = st.notifications.filter { it.userId == u.id }
        obj(
            "items" to mine.sortedByDescending { it.id }.map {
                obj("id" to "${it.id}", "type" to it.type, "title" to it.title, "body" to it.body,
                    "data" to it.data, "read_at" to it.readAt, "created_at" to it.createdAt)
            },
            "unread" to mine.count { it.readAt == null },
        )
    }
    post("notifications/read") {
        val u = user
        val ids = body.strList("ids")?.toSet()
        val all = body.bool("all") == true
        val now = st.nowIso()
        var n = 0
        st.notifications.filter { it.userId == u.id && it.readAt == null && (all || ids?.contains("${it.id}") == true) }
            .forEach { it.readAt = now; n++ }
        obj("message" to "Notificações marcadas como lidas.", "removed" to n)
    }
    get("reminders") {
        val u = user
        val days = q("days")?.toIntOrNull() ?: 30
        val today = st.today()
        val now = LocalDateTime.now(st.clock)
        val items = if (!u.pushEnabled) emptyList() else st.rowsOf(u)
            .filter { !it.realizada && !it.data.isBefore(today) && !it.data.isAfter(today.plusDays(days.toLong())) }
            .sortedWith(compareBy({ it.data }, { it.id }))
            .mapNotNull { t ->
                val fire = t.data.atTime(u.notifyHour, 0)
                if (!fire.isAfter(now)) return@mapNotNull null
                obj("key" to "tx-${t.key}-${t.data}",
                    "fire_at" to fire.atZone(ZONE).toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    "title" to "Vence hoje: ${t.descricao}", "body" to brl(t.valor),
                    "deep_link" to "h6finance://transacoes")
            }
        obj("items" to items)
    }

    // ── Billing and payment providers: stand-ins (unpaid / refused) ────────
    get("billing/status") {
        val u = user
        obj("pro" to st.isPro(u), "pro_until" to u.proUntil, "source" to u.proSource,
            "payments" to emptyList<Any>(), "price" to StandInStore.PRICE)
    }
    post("billing/trial") { refuse("TRIAL_UNAVAILABLE", "Teste grátis indisponível.", mapOf("trial_available" to false)) }
    post("billing/checkout") { refuse("PAYMENT_UNAVAILABLE", "Pagamento indisponível neste ambiente.") }
    get("billing/payment/{id}") { obj("status" to "rejected") }
    post("billing/coupon/validate") {
        obj("valid" to false, "value" to 0.0, "final_price" to StandInStore.PRICE, "message" to "Cupom inválido.")
    }
    post("billing/cancel") { refuse("NO_SUBSCRIPTION", "Nenhuma assinatura ativa.") }
    post("billing/google/verify") { refuse("PURCHASE_NOT_VERIFIED", "Compra não verificada.") }
}

fun brl(v: Double): String = (if (v < 0) "-R$ " else "R$ ") + String.format(java.util.Locale.forLanguageTag("pt-BR"), "%,.2f", Math.abs(v))
