/*
 * Describes one request to open the editor; the nanoTime id keeps repeated identical requests
 * unequal.
 */
package br.com.zenteria.h6finance.ui.navigation

import br.com.zenteria.h6finance.core.model.Transaction

data class EditorRequest(
    val tipo: String = "saida",
    val transaction: Transaction? = null,
    val id: Long = System.nanoTime(),
)
