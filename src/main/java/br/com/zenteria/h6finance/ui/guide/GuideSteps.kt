/*
 * Maps each guide key to a fixed, ordered list of steps. Each step names a target key, and
 * GuideController looks that key up in its registered rects before it shows the step. An unknown
 * key gives an empty list, so GuideController.start does nothing for it.
 */
package br.com.zenteria.h6finance.ui.guide

object GuideSteps {
    const val HOME = "home"
    const val NOVO = "novo"
    const val LANCAMENTOS = "lancamentos"
    const val CLIENTES = "clientes"
    const val CLIENTE_DETALHE = "cliente_detalhe"
    const val MAIS = "mais"
    /**
     * Lists all six keys, but with LANCAMENTOS placed before NOVO, unlike the order of the
     * constants above.
     */
    val allKeys = listOf(HOME, LANCAMENTOS, NOVO, CLIENTES, CLIENTE_DETALHE, MAIS)

    /**
     * Builds a new list on each call, and list order is display order. Steps whose target is
     * missing are not removed here; GuideController.start drops them.
     */
    fun forKey(key: String): List<GuideStep> = when (key) {
        // Every target here uses the home. prefix except the last one, nav.fab, so that step only
        // shows if something registers under that other key.
        HOME -> listOf(
            GuideStep("home.month", "Escolha o mês", "Use as setas ou toque no nome do mês para ver qualquer período."),
            GuideStep("home.hero", "Seu saldo", "Saldo atual (só o que já aconteceu) e a previsão para o fim do mês. Toque no olho para ocultar valores."),
            GuideStep("home.pills", "Receitas e despesas", "Realizado e previsto do mês. Toque para ver a lista filtrada."),
            GuideStep("home.flow", "Fluxo do mês", "Linha cheia é o realizado; tracejada é o previsto. Toque no gráfico para ver o saldo de cada dia."),
            GuideStep("home.upcoming", "Próximos vencimentos", "Deslize um item para a direita para confirmar como pago ou recebido."),
            GuideStep("nav.fab", "Novo lançamento", "Toque no + para lançar uma conta a pagar ou a receber em segundos."),
        )
        // The repetition text quotes 60 months and 2 to 120 installments; nothing in this object
        // checks those figures.
        NOVO -> listOf(
            GuideStep("ed.tipo", "Pagar ou receber", "Escolha o tipo — a cor muda para você não errar."),
            GuideStep("ed.valor", "Valor", "Digite o valor no teclado numérico; os centavos entram automaticamente."),
            GuideStep("ed.desc", "Descrição inteligente", "Comece a digitar e escolha uma sugestão: categoria e último valor são preenchidos."),
            GuideStep("ed.date", "Data", "Datas futuras ficam como previstas; hoje ou antes, como realizadas."),
            GuideStep("ed.repeat", "Repetição", "Fixo repete por 60 meses; parcelado divide em 2 a 120 vezes."),
            GuideStep("ed.save", "Salvar", "Pronto! Você pode editar ou excluir depois."),
        )
        // The five transaction list steps use the tx. prefix; the first and last texts describe
        // the same swipe and colour rules shown elsewhere.
        LANCAMENTOS -> listOf(
            GuideStep("tx.segment", "Pagar ou receber", "Alterne entre contas a pagar (laranja) e a receber (azul)."),
            GuideStep("tx.filter", "Previstas e realizadas", "Filtre pelo que ainda vai acontecer, pelo que já aconteceu ou veja tudo."),
            GuideStep("tx.search", "Busca", "Procure por descrição em todos os meses."),
            GuideStep("tx.totals", "Totais", "Resumo do mês para o filtro escolhido."),
            GuideStep("tx.list", "Deslize para agir", "Para a direita confirma; para a esquerda edita ou exclui. Dá para desfazer no aviso."),
        )
        // The cl.add text promises the next 6 invoices; that number lives only in this string.
        CLIENTES -> listOf(
            GuideStep("cl.kpis", "Visão do mês", "Recebido, a receber, atrasado e a adimplência da sua carteira."),
            GuideStep("cl.segment", "Clientes e Financeiro", "Alterne entre a lista de clientes e o financeiro do mês."),
            GuideStep("cl.filters", "Filtros", "Veja todos, em dia, atrasados ou suspensos."),
            GuideStep("cl.add", "Novo cliente", "Cadastre o cliente e o primeiro serviço; as próximas 6 faturas são geradas sozinhas."),
        )
        // If no cd. target is registered with a positive size, start shows nothing for this key.
        CLIENTE_DETALHE -> listOf(
            GuideStep("cd.actions", "Ações rápidas", "Ligue, copie o telefone ou abra seu app de e-mail. Nada é enviado automaticamente."),
            GuideStep("cd.services", "Serviços", "Edite, suspenda, reative ou adicione serviços deste cliente."),
            GuideStep("cd.pending", "Faturas pendentes", "Dias de atraso e juros sugerido aparecem em cada fatura."),
            GuideStep("cd.pay", "Dar baixa", "A baixa é FIFO: as faturas mais antigas são quitadas primeiro. Ajuste o valor recebido e o método."),
        )
        // The last step's text points the user to a replay of all guides, such as the keys in
        // allKeys.
        MAIS -> listOf(
            GuideStep("more.profile", "Seu perfil e plano", "Veja seu plano e gerencie a assinatura."),
            GuideStep("more.tools", "Ferramentas", "Relatórios, calendário, orçamentos, metas, categorias e contas."),
            GuideStep("more.settings", "Preferências", "Aparência, notificações, segurança, juros e dízimo."),
            GuideStep("more.tour", "Ver o tour de novo", "Toque aqui quando quiser rever todos os guias."),
        )
        else -> emptyList()
    }
}
