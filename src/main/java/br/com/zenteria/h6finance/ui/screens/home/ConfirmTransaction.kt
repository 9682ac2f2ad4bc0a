package br.com.zenteria.h6finance.ui.screens.home

import androidx.compose.runtime.MutableState

import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.components.ToastKind

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Confirma (efetiva) uma entrada/saída: chama a API e dispara um toast com
 * "Desfazer" que reverte a mesma operação. Limpa a transação em confirmação
 * ao terminar (sucesso ou erro).
 */
internal suspend fun confirmTransaction(
    vm: HomeViewModel,
    t: Transaction,
    data: String,
    valor: Double,
    toast: ToastController,
    scope: CoroutineScope,
    confirming: MutableState<Transaction?>,
) {
    when (val r = vm.confirm(t, data, valor)) {
        is ApiResult.Ok -> {
            val msg = if (t.isEntrada) "Recebimento confirmado" else "Pagamento confirmado"
            toast.show(msg, ToastKind.SUCCESS, "Desfazer") {
                // The undo action runs after this function has returned, so it is launched in the
                // given scope instead of suspending here.
                scope.launch { vm.revert(t) }
            }
        }
        is ApiResult.Err -> toast.error(r.error.message)
    }
    // Runs after both Ok and Err, so the pending confirmation is cleared either way, unless
    // confirm throws.
    confirming.value = null
}
