/*
 * Implements the confirm flow for one transaction: a click handler only stores it in the shared
 * confirming state, and a suspend routine sends the confirmation through the view model and reacts
 * to the result, resetting that same state.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

import androidx.compose.runtime.MutableState
import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.components.ToastKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so an instance can be passed where a click lambda is expected; each call
 * replaces any transaction already pending.
 */
class ConfirmTransaction(private val transaction: Transaction,private val confirming: MutableState<Transaction?>): () -> Unit{
    override fun invoke() {
        confirming.value = transaction
    }

}

/**
 * Confirma pagamento/recebimento com data e valor.
 * Em sucesso mostra toast com "Desfazer"; em erro mostra a mensagem.
 * Sempre limpa o estado de confirmação.
 */
internal suspend fun confirmTransaction(
    vm: TransactionsViewModel,
    t: Transaction,
    data: String,
    valor: Double,
    haptics: Haptics,
    toast: ToastController,
    scope: CoroutineScope,
    confirming: MutableState<Transaction?>,
) {
    when (val r = vm.confirm(t, data, valor)) {
        is ApiResult.Ok -> {
            haptics.confirm()
            val label = if (t.isEntrada) "Recebimento confirmado" else "Pagamento confirmado"
            toast.show(label, ToastKind.SUCCESS, "Desfazer") {
                // The toast callback isn't suspending, so undo launches vm.revert in the given
                // scope, after this function has already returned.
                scope.launch { vm.revert(t) }
            }
        }
        is ApiResult.Err -> {
            haptics.reject()
            toast.error(r.error.message)
        }
    }
    confirming.value = null
}
