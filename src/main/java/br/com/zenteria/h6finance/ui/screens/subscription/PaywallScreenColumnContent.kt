/*
 * Renders the alternative-payment section of the paywall inside a parent column: a coupon field,
 * an optional apply button, coupon feedback, three checkout buttons and a busy spinner. All state
 * lives in MutableState holders passed in by the caller, so changes made here also recompose other
 * readers of that state. Coupon application and checkout run as coroutines on the supplied scope.
 * A method key stored in mpBusy disables the checkout buttons and shows the spinner.
 */
package br.com.zenteria.h6finance.ui.screens.subscription

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.QrCode2
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.CheckoutResponse
import br.com.zenteria.h6finance.ui.components.SoftButton
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.theme.H6Colors

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaywallScreenColumnContent(
    private val colors: H6Colors,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val coupon: MutableState<String>,
    private val couponInfo: MutableState<String?>,
    private val context: Context,
    private val toast: ToastController,
    private val mpBusy: MutableState<String?>,
    private val pix: MutableState<CheckoutResponse?>,
) {
    /**
     * The ColumnScope is taken as a parameter because this is a plain class, not a scope
     * extension; it is used only to centre the spinner.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text("Outras formas de pagamento", style = MaterialTheme.typography.titleSmall, color = this.colors.text)
        Text("Mercado Pago · PIX libera 30 dias na hora.", style = MaterialTheme.typography.bodySmall, color = this.colors.text2)
        Spacer(modifier = Modifier.height(10.dp))
        H6TextField(
            value = this.coupon.value,
            onValueChange = { it ->
                this.coupon.value = it.uppercase(Locale.ROOT)
                this.couponInfo.value = null
                                         },
            label = "Cupom (opcional)"
        )
        // The apply button appears only when the coupon holds non-whitespace text, so an empty or
        // spaces-only entry hides it.
        if (this.coupon.value.isNotBlank()) {
            // Keying the remembered lambda on scope and container rebuilds the click handler only
            // when one of them changes.
            TextButton(onClick = remember<() -> Unit>(this.scope, this.container) {
                {
                    this.scope.launch { applyCoupon(container, coupon, couponInfo) }
                }
            }) { CouponApplyButtonContent(colors) }
        }
        // Copying the value into a local lets the null check smart-cast it, which a MutableState's
        // value property does not allow directly.
        val ci = this.couponInfo.value
        if (ci != null) Text(ci, style = MaterialTheme.typography.bodySmall, color = this.colors.text)
        Spacer(modifier = Modifier.height(8.dp))
        val horizontalArrangement = Arrangement.spacedBy(8.dp)
        val verticalAlignment = Alignment.Top
        Row(Modifier, horizontalArrangement, verticalAlignment) {
            // Each Triple holds a checkout method key, its button label and its icon. The key is
            // what mpBusy records and what startCheckout receives.
            for (tuple in listOf(Triple("pix", "PIX", Icons.Rounded.QrCode2), Triple("card", "Cartão", Icons.Rounded.CreditCard), Triple("recurring", "Débito mensal", Icons.Rounded.Refresh))) {
                val (key, label, icon) = tuple
                // Marks the chosen method as busy, which disables all buttons until checkout finishes.
                SoftButton(text = label, onClick = remember<() -> Unit>(key, scope, container, context, toast) {
                    {
                        // The key is set synchronously before launching, so the buttons are
                        // disabled on the next recomposition whenever the coroutine actually runs.
                        mpBusy.value = key
                        scope.launch { startCheckout(container, key, toast, coupon, pix, context, mpBusy) }
                    }
                }, modifier = Modifier.weight(1f), enabled = mpBusy.value == null, icon = icon, height = 44.dp)
            }
        }
        // The spinner stays visible as long as mpBusy holds any key.
        if (this.mpBusy.value != null) {
            Spacer(modifier = Modifier.height(8.dp))
            // align is a ColumnScope modifier, so it is resolved through the passed-in scope with
            // `with`.
            CircularProgressIndicator(modifier = with(columnScope) { Modifier.size(size = 20.dp).align(Alignment.CenterHorizontally) }, strokeWidth = 2.dp)
        }
    }
}
