package br.com.zenteria.h6finance.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import br.com.zenteria.h6finance.core.model.Transaction

/**
 * Estado de navegação "global" do app, compartilhado entre as telas: guarda o pedido
 * de editor aberto e o pré-filtro pendente da lista de lançamentos.
 */
class AppNavState {
    /** Request pendente de edição (nula quando nada aberto). */
    var editor by mutableStateOf<EditorRequest?>(null)

    /** Pré-filtro pendente pra lista de lançamentos (nulo quando não há). */
    var txFilter by mutableStateOf<TxFilterRequest?>(null)

    /**
     * Pede um lançamento novo do [tipo] informado ("saida", padrão, ou "entrada"),
     * ou a edição de [transaction], cujo tipo prevalece sobre [tipo].
     */
    fun openEditor(tipo: String = "saida", transaction: Transaction? = null) {
        // Each call builds a fresh EditorRequest with a new id, so repeating the same request
        // still differs under Compose's default structural equality and notifies readers.
        editor = EditorRequest(tipo = transaction?.tipo ?: tipo, transaction = transaction)
    }

    /** Fecha o editor. */
    fun closeEditor() {
        // Setting null again when already closed changes nothing and triggers no recomposition.
        editor = null
    }
}
