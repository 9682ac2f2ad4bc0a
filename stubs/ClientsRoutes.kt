// API stand-in for H6Finance's backend, which can't be had: client management (Pro) — clients, services with
// their due-date rules and "6 faturas sempre à frente", invoices (pay oldest first, undo, edit, delete, one-off),
// due-date preview, the client finance KPIs and the audit trail.
package br.com.zenteria.h6finance.stub

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private const val AHEAD = 6
private val CICLOS = setOf("mensal", "trimestral", "semestral", "anual")
private val BY_DUE = compareBy<InvoiceRec>({ it.vencimento }, { it.id })

// ── Due-date rule (same as the app's localPreviewDates) ────────────────────

private fun business(d: LocalDate) = d.dayOfWeek != DayOfWeek.SATURDAY && d.dayOfWeek != DayOfWeek.SUNDAY

private fun lastBusiness(ym: YearMonth): LocalDate {
    var d = ym.atEndOfMonth()
    while (!business(d)) d = d.minusDays(1)
    return d
}

private fun nthBusiness(ym: YearMonth, n: Int): LocalDate =
    (1..ym.lengthOfMonth()).map { ym.atDay(it) }.filter { business(it) }.getOrNull(n - 1) ?: lastBusiness(ym)

/** Due date in month [ym]: null fixo = same day as [anchor]; 1 = fixed day [dia]; 0 = business-day [regra]. */
fun dueIn(anchor: LocalDate, fixo: Int?, dia: Int?, regra: String?, ym: YearMonth): LocalDate = when (fixo) {
    null -> anchor.plusMonths(ChronoUnit.MONTHS.between(YearMonth.from(anchor), ym))
    1 -> ym.atDay((dia ?: anchor.dayOfMonth).coerceIn(1, ym.lengthOfMonth()))
    else -> when (regra) { "5_util" -> nthBusiness(ym, 5); "10_util" -> nthBusiness(ym, 10); else -> lastBusiness(ym) }
}

fun previewDates(anchor: LocalDate, ciclo: String, fixo: Int?, dia: Int?, regra: String?): List<LocalDate> =
    (0 until AHEAD).map { dueIn(anchor, fixo, dia, regra, YearMonth.from(anchor).plusMonths(it * cicloMonths(ciclo))) }

private class Rule(val ciclo: String, val fixo: Int?, val dia: Int?, val regra: String?)

private fun Call.rule(): Rule {
    val fixo = body.str("vencimento_fixo")?.trim()?.lowercase()?.let { if (it == "1" || it == "true") 1 else 0 }
    return Rule(
        ciclo = body.str("ciclo")?.takeIf { it in CICLOS } ?: "mensal",
        fixo = fixo,
        dia = if (fixo == 1) (body.int("vencimento_dia") ?: 10).coerceIn(1, 31) else null,
        regra = if (fixo == 0) body.text("vencimento_regra")?.takeIf { it in setOf("5_util", "10_util", "ultimo_util") } ?: "ultimo_util" else null,
    )
}

// ── Store rules for clients ────────────────────────────────────────────────

fun StandInStore.devido(u: UserRec, inv: InvoiceRec, ref: LocalDate = today()): Double = r2(inv.valor + juros(u, inv, ref))

fun StandInStore.audit(c: ClientRec, tipo: String, vararg detalhe: Pair<String, Any?>) {
    audits += AuditRec(nextId(), c.id, tipo, obj(*detalhe), nowIso())
}

private fun StandInStore.addInvoice(s: ServiceRec, due: LocalDate) =
    InvoiceRec(nextId(), s.clientId, s.id, false, s.servicos, due, s.valorBase, null).also { invoices += it }

/** Keeps [AHEAD] open invoices due from today on; [fromToday] skips months already past (reactivation). */
fun StandInStore.topUp(s: ServiceRec, fromToday: Boolean = false): Int {
    if (s.suspenso) return 0
    val today = today()
    val step = cicloMonths(s.ciclo)
    var made = 0
    while (made < 500 && invoices.count { it.serviceId == s.id && !it.avulsa && !it.paga && !it.vencimento.isBefore(today) } < AHEAD) {
        val last = invoices.filter { it.serviceId == s.id && !it.avulsa }.maxWithOrNull(BY_DUE)
        var ym = last?.let { YearMonth.from(it.vencimento).plusMonths(step) } ?: YearMonth.from(s.anchor)
        if (fromToday) while (dueIn(s.anchor, s.fixo, s.dia, s.regra, ym).isBefore(today)) ym = ym.plusMonths(step)
        addInvoice(s, dueIn(s.anchor, s.fixo, s.dia, s.regra, ym))
        made++
    }
    return made
}

fun StandInStore.clientStatus(u: UserRec, c: ClientRec): String {
    val svcs = services.filter { it.clientId == c.id }
    return when {
        invoices.any { it.clientId == c.id && overdue(u, it) } -> "atrasado"
        svcs.isNotEmpty() && svcs.all { it.suspenso } -> "suspenso"
        else -> "em_dia"
    }
}

private fun StandInStore.serviceJson(u: UserRec, s: ServiceRec): JsonObject {
    val pend = invoices.filter { it.serviceId == s.id && !it.paga }
    val late = pend.filter { overdue(u, it) }
    val next = pend.filter { !it.vencimento.isBefore(today()) }.minWithOrNull(BY_DUE) ?: pend.minWithOrNull(BY_DUE)
    return obj(
        "id" to "${s.id}", "servicos" to s.servicos, "ciclo" to s.ciclo, "valor_base" to s.valorBase, "suspenso" to s.suspenso,
        "data_cadastro" to s.dataCadastro, "vencimento_fixo" to s.fixo?.let { it == 1 }, "vencimento_dia" to s.dia,
        "vencimento_regra" to s.regra, "proximo_vencimento" to (next?.vencimento ?: s.anchor),
        "pendentes" to pend.size, "atrasadas" to late.size, "valor_atrasado" to late.sumOf { devido(u, it) },
    )
}

fun StandInStore.clientJson(u: UserRec, c: ClientRec): JsonObject {
    val svcs = services.filter { it.clientId == c.id }
    val pend = invoices.filter { it.clientId == c.id && !it.paga }
    val next = pend.filter { !it.vencimento.isBefore(today()) }.minWithOrNull(BY_DUE)
    return obj(
        "codigo" to c.codigo, "nome" to c.nome, "contato" to c.contato.ifBlank { null }, "email" to c.email.ifBlank { null },
        "documento" to c.documento.ifBlank { null }, "observacoes" to c.observacoes.ifBlank { null },
        "status" to clientStatus(u, c), "servicos" to svcs.map { serviceJson(u, it) },
        "mensal_estimado" to svcs.filter { !it.suspenso }.sumOf { it.valorBase / cicloMonths(it.ciclo) },
        "atrasado_total" to pend.filter { overdue(u, it) }.sumOf { devido(u, it) },
        "proxima_fatura" to next?.let { obj("id" to "${it.id}", "data_vencimento" to it.vencimento, "valor" to it.valor) },
        "cliente_desde" to c.createdAt,
    )
}

private fun StandInStore.mrr(u: UserRec): Pair<Double, Int> {
    val mine = clients.filter { it.userId == u.id }.map { it.id }.toSet()
    val active = services.filter { it.clientId in mine && !it.suspenso }
    return active.sumOf { it.valorBase / cicloMonths(it.ciclo) } to active.map { it.clientId }.distinct().size
}

/** KPIs of month [ym] (spec §6.8). */
fun StandInStore.financeKpis(u: UserRec, ym: YearMonth): Map<String, Any?> {
    val all = userInvoices(u).map { it.first }
    val due = all.filter { YearMonth.from(it.vencimento) == ym }
    val paidIn = all.filter { it.pagamento?.let { p -> YearMonth.from(p) == ym } == true }
    val dueSoFar = due.filter { !it.vencimento.isAfter(today()) }
    val late = all.filter { overdue(u, it) }
    val (mrr, ativos) = mrr(u)
    return linkedMapOf(
        "recebido_mes" to paidIn.sumOf { it.valorPago ?: it.valor },
        "previsto_mes" to due.sumOf { it.valor },
        "a_receber_mes" to due.filter { !it.paga }.sumOf { it.valor },
        "atrasado_total" to late.sumOf { devido(u, it) },
        "qtd_atrasados" to late.size,
        "qtd_pagas_mes" to due.count { it.paga },
        "qtd_total_mes" to due.size,
        "adimplencia" to if (dueSoFar.isEmpty()) 100.0 else dueSoFar.count { it.paga } * 100.0 / dueSoFar.size,
        "mrr" to mrr,
        "ticket_medio" to if (ativos > 0) mrr / ativos else 0.0,
        "clientes_ativos" to ativos,
        "novos_mes" to clients.count { it.userId == u.id && YearMonth.from(it.createdAt) == ym },
    )
}

/** Home's client card. */
fun StandInStore.clientsKpi(u: UserRec, ym: YearMonth): JsonObject {
    val k = financeKpis(u, ym)
    return obj(*listOf("recebido_mes", "a_receber_mes", "atrasado_total", "qtd_atrasados", "adimplencia").map { it to k[it] }.toTypedArray())
}

// ── Request helpers ────────────────────────────────────────────────────────

private fun Call.requireClients() = requireCap("clients", "A Gestão de Clientes está disponível no H6FINANCE Pro.")

private fun Call.ownClient(codigo: String = p("codigo")): ClientRec {
    requireClients()
    val u = user
    return st.clients.find { it.userId == u.id && it.codigo.equals(codigo.trim(), ignoreCase = true) } ?: notFound("Cliente não encontrado.")
}

private fun Call.ownService(id: Long? = p("id").toLongOrNull()): ServiceRec {
    requireClients()
    val s = st.services.find { it.id == id } ?: notFound("Serviço não encontrado.")
    if (st.clients.none { it.id == s.clientId && it.userId == user.id }) notFound("Serviço não encontrado.")
    return s
}

private fun Call.ownInvoice(id: Long? = p("id").toLongOrNull()): Pair<InvoiceRec, ClientRec> {
    requireClients()
    val inv = st.invoices.find { it.id == id } ?: notFound("Fatura não encontrada.")
    val c = st.clients.find { it.id == inv.clientId && it.userId == user.id } ?: notFound("Fatura não encontrada.")
    return inv to c
}

/** Creates a service from the body (or the nested object [b]) with its first [AHEAD] invoices. */
private fun Call.createService(c: ClientRec, b: JsonObject): ServiceRec {
    val sub = Call(st, params, query, b, session, token)
    val nome = b.text("servicos") ?: bad("Informe o serviço.")
    val valor = b.dbl("valor_base")?.takeIf { it > 0 } ?: bad("Informe o valor do serviço.")
    val first = b.date("data_primeiro_vencimento") ?: st.today()
    val r = sub.rule()
    val s = ServiceRec(st.nextId(), c.id, nome, r.ciclo, valor, r.fixo, r.dia, r.regra, first, st.today())
    st.services += s
    previewDates(first, r.ciclo, r.fixo, r.dia, r.regra).forEach { st.addInvoice(s, it) }
    st.audit(c, "servico_adicionado", "servico" to nome, "valor_base" to valor, "ciclo" to r.ciclo, "primeiro_vencimento" to first)
    return s
}

private fun Call.clientFields(c: ClientRec?): ClientRec {
    val nome = body.text("nome") ?: bad("Informe o nome do cliente.")
    val f = { k: String -> body.text(k).orEmpty() }
    return c?.apply { this.nome = nome; contato = f("contato"); email = f("email"); documento = f("documento"); observacoes = f("observacoes") }
        ?: ClientRec(st.nextId(), user.id, nome, f("contato"), f("email"), f("documento"), f("observacoes"), st.today())
}

private fun digits(s: String) = s.filter { it.isDigit() }

fun Routes.clientsRoutes() {
    // ── Clients ────────────────────────────────────────────────────────────
    get("clients/finance") {
        requireClients()
        val u = user
        val ym = month()
        val today = st.today()
        val current = YearMonth.from(today)
        val invs = st.userInvoices(u)
        fun item(inv: InvoiceRec, c: ClientRec): JsonObject {
            val (dias, tol) = st.lateness(u, inv.vencimento, inv.pagamento ?: today)
            val juros = if (inv.paga) 0.0 else st.juros(u, inv, today)
            return obj(
                "id" to "${inv.id}", "id_cliente" to "${c.id}", "cliente_codigo" to c.codigo, "cliente_nome" to c.nome,
                "contato" to c.contato.ifBlank { null }, "servicos" to st.invoiceName(inv),
                "ciclo" to inv.serviceId?.let { sid -> st.services.find { it.id == sid }?.ciclo },
                "data_vencimento" to inv.vencimento, "data_pagamento" to inv.pagamento, "valor" to inv.valor,
                "valor_atualizado" to if (juros > 0) inv.valor + juros else null, "valor_pago" to inv.valorPago,
                "metodo_pagamento" to inv.metodo, "dias_atraso" to dias, "juros" to juros, "tolerancia" to tol,
                "hoje" to (!inv.paga && inv.vencimento == today),
                "antecipado" to (inv.pagamento?.isBefore(inv.vencimento) == true),
            )
        }
        val pend = invs.filter { !it.first.paga }
        val paidIn = invs.filter { it.first.pagamento?.let { p -> YearMonth.from(p) == ym } == true }
        fun paidSum(m: YearMonth) = invs.filter { it.first.pagamento?.let { p -> YearMonth.from(p) == m } == true }.sumOf { it.first.valorPago ?: it.first.valor }
        obj(
            "concretizados" to paidIn.sortedByDescending { it.first.pagamento!!.toEpochDay() }.map { item(it.first, it.second) },
            "atrasados" to pend.filter { (inv, _) ->
                st.overdue(u, inv) && (YearMonth.from(inv.vencimento) == ym || (ym == current && inv.vencimento.isBefore(ym.atDay(1))))
            }.sortedWith(compareBy(BY_DUE) { it.first }).map { item(it.first, it.second) },
            "avencer" to pend.filter { (inv, _) -> YearMonth.from(inv.vencimento) == ym && !st.overdue(u, inv) }
                .sortedWith(compareBy(BY_DUE) { it.first }).map { item(it.first, it.second) },
            "kpis" to st.financeKpis(u, ym).filterKeys { it != "qtd_atrasados" },
            "serie_6m" to (5 downTo 0).map { ym.minusMonths(it.toLong()) }.map { m ->
                obj("mes" to m, "recebido" to paidSum(m), "previsto" to invs.filter { YearMonth.from(it.first.vencimento) == m }.sumOf { it.first.valor })
            },
            "novos_clientes_6m" to (5 downTo 0).map { ym.minusMonths(it.toLong()) }.map { m ->
                obj("mes" to m, "n" to st.clients.count { it.userId == u.id && YearMonth.from(it.createdAt) == m })
            },
            "por_metodo" to paidIn.groupBy { it.first.metodo ?: "outro" }.map { (m, l) -> obj("metodo" to m, "valor" to l.sumOf { it.first.valorPago ?: 0.0 }) }
                .sortedByDescending { (it["valor"] as JsonPrimitive).content.toDouble() },
        )
    }
    post("clients/preview-dates") {
        requireClients()
        val first = body.date("data_primeiro_vencimento") ?: bad("Informe o primeiro vencimento.")
        val r = rule()
        obj("datas" to previewDates(first, r.ciclo, r.fixo, r.dia, r.regra))
    }
    get("clients") {
        requireClients()
        val u = user
        val mine = st.clients.filter { it.userId == u.id }
        val term = q("q")?.trim()?.lowercase()
        val today = st.today()
        val items = mine.filter { c ->
            term == null || listOf(c.nome, c.contato, c.email, c.documento).any { it.lowercase().contains(term) } ||
                (digits(term).isNotEmpty() && digits(c.documento).contains(digits(term)))
        }.filter { c ->
            val pend = st.invoices.filter { it.clientId == c.id && !it.paga }
            when (q("status")) {
                null, "todos" -> true
                "pendentes" -> pend.any { YearMonth.from(it.vencimento) == YearMonth.from(today) || st.overdue(u, it) }
                "exigencia" -> pend.any { !it.vencimento.isBefore(today) && !it.vencimento.isAfter(today.plusDays(7)) }
                else -> st.clientStatus(u, c) == q("status")
            }
        }.sortedBy { it.nome.lowercase() }
        val statuses = mine.map { st.clientStatus(u, it) }
        val (mrr, ativos) = st.mrr(u)
        obj(
            "items" to items.map { st.clientJson(u, it) },
            "resumo" to obj("total" to mine.size, "ativos" to ativos, "atrasados" to statuses.count { it == "atrasado" },
                "suspensos" to statuses.count { it == "suspenso" }, "mrr" to mrr),
        )
    }
    post("clients") {
        requireClients()
        val c = clientFields(null)
        st.clients += c
        st.audit(c, "cliente_criado", "nome" to c.nome)
        val svc = (body["servico"] as? JsonObject)?.takeIf { it.text("servicos") != null }?.let { createService(c, it) }
        obj("message" to if (svc != null) "Cliente cadastrado — $AHEAD faturas geradas" else "Cliente cadastrado",
            "id" to "${c.id}", "codigo" to c.codigo)
    }
    get("clients/{codigo}") {
        val c = ownClient()
        val u = user
        val today = st.today()
        val invs = st.invoices.filter { it.clientId == c.id }
        val paid = invs.filter { it.paga }
        val cliente = st.clientJson(u, c)
        obj(
            "cliente" to cliente,
            "servicos" to cliente["servicos"],
            "faturas_pendentes" to invs.filter { !it.paga }.sortedWith(BY_DUE).map { inv ->
                val (dias, tol) = st.lateness(u, inv.vencimento, today)
                val juros = st.juros(u, inv, today)
                obj("id" to "${inv.id}", "id_cliente" to "${c.id}", "servicos" to st.invoiceName(inv), "data_vencimento" to inv.vencimento,
                    "valor" to inv.valor, "dias_atraso" to dias, "juros" to juros, "total_devido" to inv.valor + juros,
                    "tolerancia" to tol, "observacao" to inv.observacao)
            },
            "historico" to paid.sortedWith(compareByDescending<InvoiceRec> { it.pagamento }.thenByDescending { it.id }).map { inv ->
                obj("id" to "${inv.id}", "servicos" to st.invoiceName(inv), "data_vencimento" to inv.vencimento,
                    "data_pagamento" to inv.pagamento, "valor" to inv.valor, "valor_pago" to inv.valorPago, "metodo_pagamento" to inv.metodo)
            },
            "estatisticas" to obj(
                "total_pago" to paid.sumOf { it.valorPago ?: it.valor },
                "qtd_pagas" to paid.size,
                "atraso_medio_dias" to if (paid.isEmpty()) 0.0 else paid.map { maxOf(0L, ChronoUnit.DAYS.between(it.vencimento, it.pagamento)) }.average(),
                "pontualidade_percent" to if (paid.isEmpty()) 100.0 else paid.count { !it.pagamento!!.isAfter(it.vencimento) } * 100.0 / paid.size,
                "cliente_desde" to c.createdAt,
            ),
            "auditoria" to st.audits.filter { it.clientId == c.id }.sortedByDescending { it.id }.map {
                obj("id" to "${it.id}", "tipo" to it.tipo, "detalhe" to it.detalhe, "created_at" to it.createdAt)
            },
        )
    }
    put("clients/{codigo}") {
        val c = clientFields(ownClient())
        st.audit(c, "cliente_editado", "nome" to c.nome)
        obj("message" to "Cliente atualizado.", "id" to "${c.id}", "codigo" to c.codigo)
    }
    delete("clients/{codigo}") {
        st.deleteClient(ownClient())
        obj("message" to "Cliente excluído.")
    }

    // ── Services ───────────────────────────────────────────────────────────
    post("clients/{codigo}/services") {
        val c = ownClient()
        createService(c, body)
        obj("message" to "Serviço adicionado — $AHEAD faturas geradas", "codigo" to c.codigo)
    }
    put("services/{id}") {
        val s = ownService()
        val c = st.clients.first { it.id == s.clientId }
        s.servicos = body.text("servicos") ?: bad("Informe o serviço.")
        s.valorBase = body.dbl("valor_base")?.takeIf { it > 0 } ?: bad("Informe o valor do serviço.")
        val r = rule()
        s.ciclo = r.ciclo; s.fixo = r.fixo; s.dia = r.dia; s.regra = r.regra
        var changed = 0
        if (body.bool("aplicar_pendentes") == true) {
            val future = st.invoices.filter { it.serviceId == s.id && !it.avulsa && !it.paga && !it.vencimento.isBefore(st.today()) }.sortedWith(BY_DUE)
            if (future.isNotEmpty()) {
                val start = YearMonth.from(future.first().vencimento)
                if (s.fixo == null) s.anchor = future.first().vencimento
                future.forEachIndexed { i, inv ->
                    inv.vencimento = dueIn(s.anchor, s.fixo, s.dia, s.regra, start.plusMonths(i * cicloMonths(s.ciclo)))
                    inv.valor = s.valorBase
                }
                changed = future.size
            }
        }
        st.audit(c, "servico_editado", "servico" to s.servicos, "valor_base" to s.valorBase, "ciclo" to s.ciclo, "faturas_ajustadas" to changed)
        obj("message" to if (changed > 0) "Serviço atualizado — $changed fatura(s) ajustada(s)" else "Serviço atualizado")
    }
    delete("services/{id}") {
        val s = ownService()
        val c = st.clients.first { it.id == s.clientId }
        st.invoices.removeAll { it.serviceId == s.id && !it.paga }
        st.invoices.filter { it.serviceId == s.id }.forEach { it.nome = s.servicos; it.serviceId = null }
        st.services.remove(s)
        st.audit(c, "servico_excluido", "servico" to s.servicos)
        obj("message" to "Serviço excluído.")
    }
    post("services/{id}/suspend") {
        val s = ownService()
        val c = st.clients.first { it.id == s.clientId }
        val suspend = body.bool("suspenso") ?: !s.suspenso
        if (suspend == s.suspenso) return@post obj("message" to if (suspend) "Serviço já está suspenso." else "Serviço já está ativo.")
        if (suspend) {
            s.suspenso = true
            val gone = st.invoices.filter { it.serviceId == s.id && !it.avulsa && !it.paga && !it.vencimento.isBefore(st.today()) }
            st.invoices.removeAll(gone.toSet())
            st.audit(c, "servico_suspenso", "servico" to s.servicos, "faturas_removidas" to gone.size)
            obj("message" to "Serviço suspenso — ${gone.size} fatura(s) futura(s) removida(s)")
        } else {
            s.suspenso = false
            val made = st.topUp(s, fromToday = true)
            st.audit(c, "servico_reativado", "servico" to s.servicos, "faturas_geradas" to made)
            obj("message" to "Serviço reativado — $made faturas repostas")
        }
    }

    // ── Invoices ───────────────────────────────────────────────────────────
    post("invoices/pay") {
        requireClients()
        val u = user
        val ids = body.strList("ids")?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
        val list = ids.distinct().map { ownInvoice(it).first }.filter { !it.paga }.sortedWith(BY_DUE)
        if (list.isEmpty()) bad("Selecione ao menos uma fatura pendente.")
        val data = body.date("data_pagamento") ?: st.today()
        val metodo = body.text("metodo_pagamento") ?: "outro"
        val total = body.dbl("valor_total")
        val paid = mutableListOf<Pair<InvoiceRec, Double>>()
        if (total == null) list.forEach { paid += it to st.devido(u, it, data) }
        else {
            var rest = total
            for (inv in list) {
                if (rest + 0.004 < inv.valor) break
                val v = minOf(st.devido(u, inv, data), rest)
                paid += inv to v
                rest -= v
            }
            if (paid.isEmpty()) bad("Valor insuficiente para quitar a fatura mais antiga.")
            if (rest > 0.004) paid[paid.lastIndex] = paid.last().let { it.first to it.second + rest }
        }
        paid.forEach { (inv, v) -> inv.pagamento = data; inv.valorPago = r2(v); inv.metodo = metodo }
        paid.mapNotNull { it.first.serviceId }.distinct().mapNotNull { sid -> st.services.find { it.id == sid } }.forEach { st.topUp(it) }
        paid.groupBy { it.first.clientId }.forEach { (cid, l) ->
            st.clients.find { it.id == cid }?.let { c ->
                st.audit(c, "baixa", "faturas" to l.map { "${it.first.id}" }, "valor" to l.sumOf { it.second },
                    "metodo_pagamento" to metodo, "data_pagamento" to data)
            }
        }
        obj("pagas" to paid.map { "${it.first.id}" }, "message" to "${paid.size} fatura(s) baixada(s)")
    }
    post("invoices/{id}/undo") {
        val (inv, c) = ownInvoice()
        if (!inv.paga) bad("Esta fatura não está paga.")
        st.audit(c, "baixa_desfeita", "fatura" to "${inv.id}", "valor_pago" to inv.valorPago, "data_pagamento" to inv.pagamento)
        inv.pagamento = null; inv.valorPago = null; inv.metodo = null
        obj("message" to "Baixa desfeita.")
    }
    put("invoices/{id}") {
        val (inv, c) = ownInvoice()
        inv.vencimento = body.date("data_vencimento") ?: inv.vencimento
        inv.valor = body.dbl("valor")?.takeIf { it > 0 } ?: bad("Informe o valor.")
        if (body.has("observacao")) inv.observacao = body.text("observacao")
        st.audit(c, "fatura_editada", "fatura" to "${inv.id}", "data_vencimento" to inv.vencimento, "valor" to inv.valor)
        obj("message" to "Fatura atualizada.")
    }
    delete("invoices/{id}") {
        val (inv, c) = ownInvoice()
        st.invoices.remove(inv)
        st.audit(c, "fatura_excluida", "fatura" to "${inv.id}", "data_vencimento" to inv.vencimento, "valor" to inv.valor)
        obj("message" to "Fatura excluída.")
    }
    post("invoices") {
        requireClients()
        val u = user
        val ref = body.id("id_cliente")
        val svc = st.services.find { it.id == ref }?.takeIf { s -> st.clients.any { it.id == s.clientId && it.userId == u.id } }
        val c = svc?.let { s -> st.clients.first { it.id == s.clientId } }
            ?: st.clients.find { it.id == ref && it.userId == u.id } ?: notFound("Cliente não encontrado.")
        val due = body.date("data_vencimento") ?: bad("Informe o vencimento.")
        val valor = body.dbl("valor")?.takeIf { it > 0 } ?: bad("Informe o valor.")
        val inv = InvoiceRec(st.nextId(), c.id, svc?.id, true, svc?.servicos ?: "Fatura avulsa", due, valor, body.text("observacao"))
        st.invoices += inv
        st.audit(c, "fatura_criada", "fatura" to "${inv.id}", "data_vencimento" to due, "valor" to valor)
        obj("message" to "Fatura criada.", "id" to "${inv.id}")
    }
}
