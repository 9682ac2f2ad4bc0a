// API stand-in for H6Finance's backend, which can't be had: transactions (one-off, fixed recurring and
// installments, edit/delete with scope, confirm/revert, month list with totals, suggestions, search, CSV export
// data), dashboard, reports, calendar, categories, accounts, budgets and goals — all computed from the store.
package br.com.zenteria.h6finance.stub

import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonObject

private val TIPOS = setOf("entrada", "saida")
private val PERIODICIDADES = setOf("unica", "mensal", "trimestral", "semestral", "anual")
private val CONTA_TIPOS = setOf("corrente", "poupanca", "carteira", "cartao", "investimento", "outro")
private val ORDER = compareBy<TxRec>({ it.data }, { it.id })

fun cicloMonths(ciclo: String?): Long = when (ciclo) { "trimestral" -> 3; "semestral" -> 6; "anual" -> 12; else -> 1 }

fun StandInStore.txJson(t: TxRec): JsonObject {
    val cat = t.categoriaId?.let { id -> categories.find { it.id == id } }
    val g = t.fatura
    return obj(
        "id" to t.key, "tipo" to t.tipo, "descricao" to t.descricao, "valor" to t.valor, "data_transacao" to t.data,
        "categoria_id" to cat?.id?.toString(), "categoria_nome" to cat?.nome, "categoria_cor" to cat?.cor,
        "categoria_icone" to cat?.icone, "conta_id" to t.contaId?.toString(), "status" to t.status,
        "periodicidade" to t.periodicidade, "parcela_info" to t.parcelaInfo, "recorrencia_id" to t.recorrenciaId,
        "notas" to t.notas, "source" to if (g != null) "gestao" else "manual", "readonly" to (g != null),
        "servicos" to t.servicos, "cliente_codigo" to t.clienteCodigo, "fatura_id" to g?.id?.toString(),
    )
}

fun StandInStore.categoryJson(c: CategoryRec) = obj("id" to "${c.id}", "tipo" to c.tipo, "nome" to c.nome, "cor" to c.cor, "icone" to c.icone)

private fun inMonth(rows: List<TxRec>, ym: YearMonth) = rows.filter { YearMonth.from(it.data) == ym }

/** Month totals (spec §6.2). */
fun StandInStore.totais(u: UserRec, rows: List<TxRec>, ym: YearMonth): JsonObject {
    val today = today()
    val end = ym.atEndOfMonth()
    val m = inMonth(rows, ym)
    fun sum(tipo: String, real: Boolean) = m.filter { it.tipo == tipo && it.realizada == real }.sumOf { it.valor }
    val er = sum("entrada", true)
    val sr = sum("saida", true)
    val saldoAtual = balance(u, rows, today)
    val fim = saldoAtual + rows.filter { !it.data.isAfter(end) && (!it.realizada || it.data.isAfter(today)) }.sumOf { it.signed }
    return obj(
        "entradas_realizadas" to er, "entradas_previstas" to sum("entrada", false),
        "saidas_realizadas" to sr, "saidas_previstas" to sum("saida", false),
        "saldo_atual" to saldoAtual, "resultado_mes" to er - sr, "saldo_fim_mes_previsto" to fim,
        "dizimo" to er * 0.10, "primicias" to er / ym.lengthOfMonth(),
    )
}

/** Amounts per category, biggest first, with their share (0–100) of the total. */
fun StandInStore.categoryAmounts(rows: List<TxRec>): List<JsonObject> {
    val total = rows.sumOf { it.valor }
    return rows.groupBy { it.categoriaId }.map { (cid, list) -> cid?.let { id -> categories.find { it.id == id } } to list.sumOf { it.valor } }
        .sortedByDescending { it.second }
        .map { (c, v) ->
            obj("categoria_id" to c?.id?.toString(), "nome" to (c?.nome ?: "Sem categoria"), "cor" to (c?.cor ?: "#94A3B8"),
                "icone" to (c?.icone ?: "category"), "valor" to v, "percentual" to if (total > 0) v / total * 100 else 0.0)
        }
}

class BudgetView(val b: BudgetRec, val c: CategoryRec, val gasto: Double) {
    val pct: Double get() = if (b.valorLimite > 0) gasto / b.valorLimite * 100 else 0.0
    val status: String get() = when { pct > 100 -> "estourado"; pct >= 80 -> "alerta"; else -> "ok" }
    fun json() = obj("id" to "${b.id}", "categoria_id" to "${c.id}", "categoria_nome" to c.nome, "cor" to c.cor,
        "icone" to c.icone, "valor_limite" to b.valorLimite, "gasto" to gasto, "percentual" to pct, "status" to status)
}

fun StandInStore.budgetViews(u: UserRec, ym: YearMonth): List<BudgetView> {
    val saidas = inMonth(rowsOf(u), ym).filter { it.tipo == "saida" }
    return budgets.filter { it.userId == u.id }.mapNotNull { b ->
        val c = category(u, b.categoriaId) ?: return@mapNotNull null
        BudgetView(b, c, saidas.filter { it.categoriaId == c.id }.sumOf { it.valor })
    }.sortedBy { it.c.nome }
}

fun StandInStore.goalJson(g: GoalRec): JsonObject {
    val atual = g.aportes.sumOf { it.valor }
    val falta = maxOf(0.0, g.valorAlvo - atual)
    val sugestao = g.dataAlvo?.let { alvo ->
        falta / maxOf(1L, ChronoUnit.MONTHS.between(YearMonth.from(today()), YearMonth.from(alvo)))
    }
    return obj(
        "id" to "${g.id}", "nome" to g.nome, "valor_alvo" to g.valorAlvo, "valor_atual" to atual, "data_alvo" to g.dataAlvo,
        "cor" to g.cor, "icone" to g.icone, "concluida_at" to g.concluidaAt,
        "percentual" to if (g.valorAlvo > 0) minOf(100.0, atual / g.valorAlvo * 100) else 0.0,
        "falta" to falta, "sugestao_mensal" to sugestao,
        "aportes" to g.aportes.sortedWith(compareByDescending<DepositRec> { it.data }.thenByDescending { it.id }).map {
            obj("id" to "${it.id}", "valor" to it.valor, "data" to it.data, "nota" to it.nota)
        },
    )
}

private fun StandInStore.settle(g: GoalRec) {
    val done = g.aportes.sumOf { it.valor } >= g.valorAlvo
    if (done && g.concluidaAt == null) g.concluidaAt = nowIso()
    if (!done) g.concluidaAt = null
}

// ── Request helpers ────────────────────────────────────────────────────────

private fun Call.ownTx(readonlyMessage: String): TxRec {
    val raw = p("id")
    if (raw.startsWith("g")) fail(422, "READONLY", readonlyMessage)
    val u = user
    return st.transactions.find { "${it.id}" == raw && it.userId == u.id } ?: notFound("Lançamento não encontrado.")
}

private fun Call.categoriaRef(u: UserRec): Long? =
    body.id("categoria_id")?.let { id -> st.category(u, id)?.id ?: bad("Categoria não encontrada.") }

private fun Call.contaRef(u: UserRec): Long? =
    body.id("conta_id")?.let { id -> st.accounts.find { it.id == id && it.userId == u.id }?.id ?: bad("Conta não encontrada.") }

private fun Call.tipo(): String = body.str("tipo")?.takeIf { it in TIPOS } ?: bad("Tipo inválido.")
private fun Call.descricao(): String = body.text("descricao") ?: bad("Informe a descrição.")
private fun Call.valor(): Double = body.dbl("valor")?.takeIf { it > 0 } ?: bad("Informe o valor.")

private fun Call.checkLimit(u: UserRec, tipo: String, data: LocalDate) {
    if (st.isPro(u)) return
    val limit = StandInStore.FREE_MONTHLY_LIMIT
    if (st.used(u, tipo, YearMonth.from(data)) >= limit) fail(402, "LIMIT_REACHED",
        "Você atingiu o limite de $limit lançamentos ${if (tipo == "saida") "a pagar" else "a receber"} por mês do plano Grátis.",
        mapOf("tipo" to tipo, "limit_tipo" to tipo, "limit" to limit))
}

fun Routes.financeRoutes() {
    // ── Transactions ───────────────────────────────────────────────────────
    get("transactions/search") {
        val u = user
        val term = q("q")?.trim()?.lowercase().orEmpty()
        val from = q("from")?.let { parseDate(it) ?: parseMonth(it)?.atDay(1) }
        val to = q("to")?.let { parseDate(it) ?: parseMonth(it)?.atEndOfMonth() }
        val tipo = q("tipo")?.takeIf { it in TIPOS }
        val items = st.rowsOf(u).filter { t ->
            (term.isEmpty() || t.descricao.lowercase().contains(term) || t.notas?.lowercase()?.contains(term) == true ||
                t.servicos?.lowercase()?.contains(term) == true) &&
                (from == null || !t.data.isBefore(from)) && (to == null || !t.data.isAfter(to)) && (tipo == null || t.tipo == tipo)
        }.sortedWith(ORDER.reversed()).take(200)
        obj("items" to items.map { st.txJson(it) })
    }
    get("transactions/export") {
        requireCap("export", "A exportação CSV está disponível no H6FINANCE Pro.")
        val u = user
        val from = q("from")?.let { parseDate(it) ?: parseMonth(it)?.atDay(1) } ?: YearMonth.from(st.today()).atDay(1)
        val to = q("to")?.let { parseDate(it) ?: parseMonth(it)?.atEndOfMonth() } ?: YearMonth.from(st.today()).atEndOfMonth()
        obj("items" to st.rowsOf(u).filter { !it.data.isBefore(from) && !it.data.isAfter(to) }.sortedWith(ORDER).map { st.txJson(it) })
    }
    get("transactions") {
        val u = user
        val ym = month()
        val rows = st.rowsOf(u)
        val start = ym.atDay(1)
        val before = rows.filter { !it.realizada && it.data.isBefore(start) }
        val manual = st.transactions.filter { it.userId == u.id }
        val sugestoes = manual.groupBy { it.tipo to it.descricao.trim().lowercase() }.values
            .map { g -> g.maxWith(ORDER) to g.size }
            .sortedWith(compareByDescending<Pair<TxRec, Int>> { it.second }.thenByDescending { it.first.data })
            .take(50)
            .map { (t, n) -> obj("tipo" to t.tipo, "descricao" to t.descricao, "categoria_id" to t.categoriaId?.toString(), "valor" to t.valor, "n" to n) }
        obj(
            "month" to ym, "today" to st.today(),
            "transacoes" to inMonth(rows, ym).sortedWith(ORDER).map { st.txJson(it) },
            "categorias" to st.categories.filter { it.userId == u.id }.map { st.categoryJson(it) },
            "sugestoes" to sugestoes,
            "saldo_anterior" to st.balance(u, rows, start.minusDays(1)),
            "atrasadas_antes" to obj("n" to before.size, "sai" to before.filter { it.tipo == "saida" }.sumOf { it.valor },
                "ent" to before.filter { it.tipo == "entrada" }.sumOf { it.valor }),
            "totais" to st.totais(u, rows, ym),
            "gestao_sync" to st.clients.any { it.userId == u.id },
        )
    }
    post("transactions") {
        val u = user
        val tipo = tipo(); val descricao = descricao(); val valor = valor()
        val data = body.date("data") ?: st.today()
        val categoria = categoriaRef(u); val conta = contaRef(u)
        val notas = body.text("notas")
        val status = if (body.str("status") == "realizada") "realizada" else "prevista"
        val per = body.str("periodicidade")?.takeIf { it in PERIODICIDADES } ?: "unica"
        checkLimit(u, tipo, data)
        fun add(d: LocalDate, v: Double, s: String) = TxRec(st.nextId(), u.id, tipo, descricao, v, d).apply {
            categoriaId = categoria; contaId = conta; this.notas = notas; this.status = s; periodicidade = per
        }.also { st.transactions += it }
        if (per == "unica") {
            val t = add(data, valor, status)
            return@post obj("message" to "Lançamento salvo.", "id" to "${t.id}", "created" to 1)
        }
        val parcelado = body.str("tipo_recorrencia") == "parcelado"
        val n = if (parcelado) (body.int("qtd_parcelas") ?: bad("Informe o número de parcelas.")).also {
            if (it !in 2..120) bad("Parcelas: de 2 a 120.")
        } else 60
        val each = if (parcelado && body.str("modo_valor") == "total") Math.floor(valor / n * 100) / 100 else valor
        val last = if (parcelado && body.str("modo_valor") == "total") r2(valor - each * (n - 1)) else valor
        val rec = "${st.nextId()}"
        val step = cicloMonths(per)
        val created = (0 until n).map { i ->
            add(data.plusMonths(i * step), if (i == n - 1) last else each, if (i == 0) status else "prevista").apply {
                recorrenciaId = rec
                if (parcelado) parcelaInfo = "${i + 1}/$n"
            }
        }
        obj("message" to if (parcelado) "$n parcelas criadas." else "Lançamento recorrente criado.",
            "id" to "${created.first().id}", "created" to created.size)
    }
    put("transactions/{id}") {
        val u = user
        val t = ownTx("Este lançamento vem da Gestão de Clientes e é alterado lá.")
        val tipo = body.str("tipo")?.let { tipo() } ?: t.tipo
        val descricao = if (body.has("descricao")) descricao() else t.descricao
        val valor = if (body.has("valor")) valor() else t.valor
        val data = body.date("data") ?: t.data
        val catSet = body.has("categoria_id"); val categoria = categoriaRef(u)
        val contaSet = body.has("conta_id"); val conta = contaRef(u)
        val notasSet = body.has("notas"); val notas = body.text("notas")
        val shift = ChronoUnit.DAYS.between(t.data, data)
        val later = if (body.str("edit_scope") == "future" && t.recorrenciaId != null)
            st.transactions.filter { it !== t && it.recorrenciaId == t.recorrenciaId && !it.realizada && it.data.isAfter(t.data) }
        else emptyList()
        (listOf(t) + later).forEach {
            it.tipo = tipo; it.descricao = descricao; it.valor = valor
            if (catSet) it.categoriaId = categoria
            if (contaSet) it.contaId = conta
            if (notasSet) it.notas = notas
            if (it !== t) it.data = it.data.plusDays(shift)
        }
        t.data = data
        body.str("status")?.let { s ->
            if (s == "realizada" && !t.realizada) { t.status = s; t.plannedData = null; t.plannedValor = null }
            if (s == "prevista") { t.status = s; t.plannedData = null; t.plannedValor = null }
        }
        obj("message" to if (later.isEmpty()) "Lançamento atualizado." else "${later.size + 1} lançamentos atualizados.", "id" to "${t.id}")
    }
    post("transactions/{id}/confirm") {
        val u = user
        val t = ownTx("A baixa deste lançamento é feita na Gestão de Clientes.")
        val conta = contaRef(u)
        if (!t.realizada) { t.plannedData = t.data; t.plannedValor = t.valor }
        body.date("data")?.let { t.data = it }
        body.dbl("valor")?.takeIf { it > 0 }?.let { t.valor = it }
        if (conta != null) t.contaId = conta
        t.status = "realizada"
        obj("message" to if (t.tipo == "entrada") "Recebimento confirmado." else "Pagamento confirmado.", "id" to "${t.id}")
    }
    post("transactions/{id}/revert") {
        val t = ownTx("Este lançamento vem da Gestão de Clientes: desfaça a baixa lá.")
        t.plannedData?.let { t.data = it }
        t.plannedValor?.let { t.valor = it }
        t.plannedData = null; t.plannedValor = null
        t.status = "prevista"
        obj("message" to "Lançamento voltou para previsto.", "id" to "${t.id}")
    }
    delete("transactions/{id}") {
        val t = ownTx("Este lançamento vem da Gestão de Clientes e é excluído lá.")
        val gone = if (q("scope") == "future" && t.recorrenciaId != null)
            st.transactions.filter { it === t || (it.recorrenciaId == t.recorrenciaId && !it.realizada && it.data.isAfter(t.data)) }
        else listOf(t)
        st.transactions.removeAll(gone.toSet())
        obj("message" to if (gone.size == 1) "Lançamento excluído" else "Lançamentos excluídos", "removed" to gone.size)
    }

    // ── Dashboard, reports, calendar ───────────────────────────────────────
    get("dashboard") {
        val u = user
        val ym = month()
        val today = st.today()
        val rows = st.rowsOf(u)
        val open = rows.filter { !it.realizada }.sortedWith(ORDER)
        val atrasadas = open.filter { it.data.isBefore(today) }
        var real = st.balance(u, rows, ym.atDay(1).minusDays(1))
        var prev = real + open.filter { it.data.isBefore(ym.atDay(1)) }.sumOf { it.signed }
        val fluxo = (1..ym.lengthOfMonth()).map { d ->
            val day = ym.atDay(d)
            val dayRows = rows.filter { it.data == day }
            real += dayRows.filter { it.realizada }.sumOf { it.signed }
            prev += dayRows.sumOf { it.signed }
            obj("data" to day, "dia" to d, "realizado" to real, "previsto" to prev)
        }
        val totais = st.totais(u, rows, ym)
        val budgets = st.budgetViews(u, ym)
        val insights = buildList {
            if (atrasadas.isNotEmpty()) add(obj("id" to "atrasadas", "tipo" to "alerta", "icone" to "alert",
                "titulo" to "${atrasadas.size} lançamento(s) atrasado(s)",
                "texto" to "Somam ${brl(atrasadas.sumOf { it.valor })}. Confirme o que já foi pago ou recebido.",
                "acao" to obj("rota" to "transacoes", "label" to "Ver lançamentos")))
            budgets.filter { it.status == "estourado" }.forEach { b -> add(obj("id" to "orcamento-${b.b.id}", "tipo" to "alerta",
                "icone" to "target", "titulo" to "Orçamento de ${b.c.nome} estourado",
                "texto" to "Gasto de ${brl(b.gasto)} para um limite de ${brl(b.b.valorLimite)}.",
                "acao" to obj("rota" to "orcamentos", "label" to "Ver orçamentos"))) }
            val fim = (totais["saldo_fim_mes_previsto"] as? kotlinx.serialization.json.JsonPrimitive)?.content?.toDoubleOrNull() ?: 0.0
            if (fim < 0) add(obj("id" to "saldo-negativo", "tipo" to "alerta", "icone" to "trending-down",
                "titulo" to "Saldo previsto negativo", "texto" to "O mês deve fechar em ${brl(fim)}.",
                "acao" to obj("rota" to "transacoes", "label" to "Rever lançamentos")))
        }
        obj(
            "totais" to totais,
            "atrasadas" to atrasadas.map { st.txJson(it) },
            "vence_hoje" to open.filter { it.data == today }.map { st.txJson(it) },
            "proximos_7_dias" to open.filter { it.data.isAfter(today) && !it.data.isAfter(today.plusDays(7)) }.map { st.txJson(it) },
            "fluxo" to fluxo,
            "top_categorias_saida" to st.categoryAmounts(inMonth(rows, ym).filter { it.tipo == "saida" }).take(5),
            "orcamentos_alerta" to budgets.filter { it.status != "ok" }.map { it.json() },
            "metas" to st.goals.filter { it.userId == u.id && it.concluidaAt == null }.map { st.goalJson(it) },
            "insights" to insights,
            "clientes" to if (st.can(u, "clients")) st.clientsKpi(u, ym) else null,
            "limites" to if (st.isPro(u)) null else st.limits(u),
        )
    }
    get("reports") {
        val u = user
        val to = q("to")?.let { parseMonth(it) } ?: YearMonth.from(st.today())
        val from = q("from")?.let { parseMonth(it) } ?: to.minusMonths(2)
        if (from.isAfter(to)) bad("Período inválido.")
        val n = ChronoUnit.MONTHS.between(from, to) + 1
        if (n > StandInStore.FREE_REPORT_MONTHS && !st.can(u, "reports_advanced"))
            proRequired("Relatórios de 6 e 12 meses estão no H6FINANCE Pro.")
        if (n > 24) bad("O período máximo é de 24 meses.")
        val rows = st.rowsOf(u)
        val months = (0 until n).map { from.plusMonths(it) }
        val window = rows.filter { it.realizada && YearMonth.from(it.data) in months }
        fun totals(ym: YearMonth): Pair<Double, Double> = inMonth(rows, ym).filter { it.realizada }.let { m ->
            m.filter { it.tipo == "entrada" }.sumOf { it.valor } to m.filter { it.tipo == "saida" }.sumOf { it.valor }
        }
        val atual = totals(to); val anterior = totals(to.minusMonths(1))
        obj(
            "meses" to months.map { ym ->
                val (e, s) = totals(ym)
                obj("mes" to ym, "entradas" to e, "saidas" to s, "resultado" to e - s, "saldo_final" to st.balance(u, rows, ym.atEndOfMonth()))
            },
            "por_categoria" to obj(
                "entrada" to st.categoryAmounts(window.filter { it.tipo == "entrada" }),
                "saida" to st.categoryAmounts(window.filter { it.tipo == "saida" }),
            ),
            "maiores_gastos" to window.filter { it.tipo == "saida" }.sortedByDescending { it.valor }.take(10).map { st.txJson(it) },
            "media_mensal" to obj("entradas" to window.filter { it.tipo == "entrada" }.sumOf { it.valor } / n,
                "saidas" to window.filter { it.tipo == "saida" }.sumOf { it.valor } / n),
            "comparativo" to obj(
                "mes_atual" to obj("entradas" to atual.first, "saidas" to atual.second),
                "mes_anterior" to obj("entradas" to anterior.first, "saidas" to anterior.second),
                "variacao_percent" to if (anterior.second > 0) (atual.second - anterior.second) / anterior.second * 100 else null,
            ),
        )
    }
    get("calendar") {
        val u = user
        val ym = month()
        val days = inMonth(st.rowsOf(u), ym).sortedWith(ORDER).groupBy { it.data }
        obj("dias" to days.entries.associate { (d, list) ->
            d.toString() to obj("pagar" to list.filter { it.tipo == "saida" }.sumOf { it.valor },
                "receber" to list.filter { it.tipo == "entrada" }.sumOf { it.valor }, "itens" to list.map { st.txJson(it) })
        })
    }

    // ── Categories ─────────────────────────────────────────────────────────
    get("categories") {
        val u = user
        obj("items" to st.categories.filter { it.userId == u.id }.map { st.categoryJson(it) })
    }
    fun Call.saveCategory(existing: CategoryRec?): JsonObject {
        val u = user
        val tipo = tipo()
        val nome = body.text("nome") ?: bad("Informe o nome da categoria.")
        if (st.categories.any { it !== existing && it.userId == u.id && it.tipo == tipo && it.nome.equals(nome, ignoreCase = true) })
            fail(409, "CONFLICT", "Já existe uma categoria com esse nome.")
        val cor = body.text("cor") ?: if (tipo == "entrada") "#3B82F6" else "#F97316"
        val icone = body.text("icone") ?: if (tipo == "entrada") "trending-up" else "dots"
        val c = existing?.apply { this.tipo = tipo; this.nome = nome; this.cor = cor; this.icone = icone }
            ?: CategoryRec(st.nextId(), u.id, tipo, nome, cor, icone).also { st.categories += it }
        return obj("message" to if (existing == null) "Categoria criada." else "Categoria atualizada.", "id" to "${c.id}")
    }
    post("categories") { saveCategory(null) }
    put("categories/{id}") { saveCategory(st.category(user, pid("id")) ?: notFound("Categoria não encontrada.")) }
    delete("categories/{id}") {
        val c = st.category(user, pid("id")) ?: notFound("Categoria não encontrada.")
        st.transactions.filter { it.categoriaId == c.id }.forEach { it.categoriaId = null }
        st.budgets.removeAll { it.categoriaId == c.id }
        st.categories.remove(c)
        obj("message" to "Categoria excluída.")
    }

    // ── Accounts (Pro) ─────────────────────────────────────────────────────
    fun Call.accountJson(a: AccountRec) = obj(
        "id" to "${a.id}", "nome" to a.nome, "tipo" to a.tipo, "cor" to a.cor, "icone" to a.icone, "saldo_inicial" to a.saldoInicial,
        "saldo_atual" to a.saldoInicial + st.transactions.filter { it.contaId == a.id && it.realizada }.sumOf { it.signed },
        "arquivada" to a.arquivada, "ordem" to a.ordem,
    )
    fun Call.ownAccount(): AccountRec = st.accounts.find { it.id == pid("id") && it.userId == user.id } ?: notFound("Conta não encontrada.")
    fun Call.saveAccount(existing: AccountRec?): JsonObject {
        requireCap("accounts")
        val u = user
        val nome = body.text("nome") ?: bad("Informe o nome da conta.")
        val tipo = body.text("tipo")?.takeIf { it in CONTA_TIPOS } ?: existing?.tipo ?: "corrente"
        val cor = body.text("cor") ?: existing?.cor ?: "#3B82F6"
        val icone = body.text("icone") ?: existing?.icone ?: "bank"
        val saldo = body.dbl("saldo_inicial") ?: existing?.saldoInicial ?: 0.0
        val arquivada = body.bool("arquivada") ?: existing?.arquivada ?: false
        val a = existing?.apply { this.nome = nome; this.tipo = tipo; this.cor = cor; this.icone = icone; saldoInicial = saldo; this.arquivada = arquivada }
            ?: AccountRec(st.nextId(), u.id, nome, tipo, cor, icone, saldo, arquivada, st.accounts.count { it.userId == u.id })
                .also { st.accounts += it }
        return obj("message" to if (existing == null) "Conta criada." else "Conta atualizada.", "id" to "${a.id}")
    }
    get("accounts") {
        requireCap("accounts")
        val u = user
        obj("items" to st.accounts.filter { it.userId == u.id }.sortedWith(compareBy({ it.ordem }, { it.id })).map { accountJson(it) })
    }
    post("accounts") { saveAccount(null) }
    put("accounts/{id}") { requireCap("accounts"); saveAccount(ownAccount()) }
    delete("accounts/{id}") {
        requireCap("accounts")
        val a = ownAccount()
        st.transactions.filter { it.contaId == a.id }.forEach { it.contaId = null }
        st.accounts.remove(a)
        obj("message" to "Conta excluída.")
    }

    // ── Budgets ────────────────────────────────────────────────────────────
    get("budgets") {
        val views = st.budgetViews(user, month())
        obj("items" to views.map { it.json() }, "total_limite" to views.sumOf { it.b.valorLimite }, "total_gasto" to views.sumOf { it.gasto })
    }
    put("budgets") {
        val u = user
        val c = body.id("categoria_id")?.let { st.category(u, it) }?.takeIf { it.tipo == "saida" } ?: bad("Escolha uma categoria de saída.")
        val limite = body.dbl("valor_limite")?.takeIf { it > 0 } ?: bad("Informe o limite mensal.")
        val b = st.budgets.find { it.userId == u.id && it.categoriaId == c.id }?.apply { valorLimite = limite }
            ?: BudgetRec(st.nextId(), u.id, c.id, limite).also { st.budgets += it }
        obj("message" to "Orçamento salvo.", "id" to "${b.id}")
    }
    delete("budgets/{id}") {
        val u = user
        if (!st.budgets.removeIf { it.id == pid("id") && it.userId == u.id }) notFound("Orçamento não encontrado.")
        obj("message" to "Orçamento excluído.")
    }

    // ── Goals ("caixinhas") ────────────────────────────────────────────────
    fun Call.ownGoal(): GoalRec = st.goals.find { it.id == pid("id") && it.userId == user.id } ?: notFound("Caixinha não encontrada.")
    fun Call.saveGoal(existing: GoalRec?): JsonObject {
        val u = user
        val nome = body.text("nome") ?: bad("Informe o nome da caixinha.")
        val alvo = body.dbl("valor_alvo")?.takeIf { it > 0 } ?: bad("Informe o valor da meta.")
        val g = existing?.apply { this.nome = nome; valorAlvo = alvo; cor = body.text("cor"); icone = body.text("icone"); dataAlvo = body.date("data_alvo") }
            ?: GoalRec(st.nextId(), u.id, nome, alvo, body.text("cor"), body.text("icone"), body.date("data_alvo")).also { st.goals += it }
        st.settle(g)
        return obj("message" to if (existing == null) "Caixinha criada." else "Caixinha atualizada.", "id" to "${g.id}")
    }
    get("goals") {
        val u = user
        obj("items" to st.goals.filter { it.userId == u.id }.map { st.goalJson(it) })
    }
    post("goals") { saveGoal(null) }
    put("goals/{id}") { saveGoal(ownGoal()) }
    delete("goals/{id}") {
        st.goals.remove(ownGoal())
        obj("message" to "Caixinha excluída.")
    }
    post("goals/{id}/deposit") {
        val g = ownGoal()
        val valor = body.dbl("valor")?.takeIf { it != 0.0 } ?: bad("Informe o valor.")
        if (valor < 0 && g.aportes.sumOf { it.valor } + valor < -0.004) bad("Saldo insuficiente na caixinha.")
        g.aportes += DepositRec(st.nextId(), valor, body.date("data") ?: st.today(), body.text("nota"))
        st.settle(g)
        obj("message" to if (valor > 0) "Valor guardado." else "Valor retirado.", "id" to "${g.id}")
    }
}
