/*
 * Renders a client's paid-invoice history as rows stacked into the caller's column, taking the
 * first 24 entries of detail.historico. Each row shows a check icon, the service name, the due and
 * paid dates with the payment method, and the amount, which is masked when hidden is true. The
 * trailing icon button launches undoPayment on the given scope, passing the view model, haptics
 * and toast through unchanged.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.metodoLabel
import br.com.zenteria.h6finance.ui.components.IconBubble
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.MoneyText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope so each row is emitted straight into the caller's Column rather than a
 * new container, and the caller owns the scope that click coroutines run in.
 */
@Composable
internal fun ColumnScope.ClientDetailGlassCardContent(
    detail: ClientDetail,
    colors: H6Colors,
    hidden: Boolean,
    scope: CoroutineScope,
    haptics: Haptics,
    toast: ToastController,
    vm: ClientDetailViewModel,
) {
    // Only the 24 most recent paid invoices are listed
    for (invoice in detail.historico.take(24)) {
        // The inner Column gets weight 1f to absorb the leftover width, keeping the amount and
        // button pinned at the end. A null servicos shows "Fatura", and a null valorPago falls
        // back to valor. The click lambda is remembered with all five inputs as keys, so it is
        // rebuilt only when one of them changes.
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, content = { 
            IconBubble(Icons.Rounded.CheckCircle, colors.success, size = 32.dp)
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1.0f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = { 
                Text(text = invoice.servicos ?: "Fatura", color = colors.text, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
                Text(text = StringBuilder().append("Venc. ").append(Dates.short(invoice.dataVencimento)).append(" · pago ").append(Dates.br(invoice.dataPagamento)).append(" · ").append(metodoLabel(invoice.metodoPagamento)).toString(), color = colors.text2, style = MaterialTheme.typography.labelSmall)
            })
            Text(text = if (hidden) "•••" else Money.format(invoice.valorPago ?: invoice.valor), color = colors.success, style = MoneyText.small)
            val onClick = remember<() -> Unit>(scope, haptics, toast, vm, invoice) {
                { scope.launch { undoPayment(vm, invoice, haptics, toast) } }
            }
            IconButton(onClick = onClick, content = invoiceDoneIcon(colors))
        })
    }
}
