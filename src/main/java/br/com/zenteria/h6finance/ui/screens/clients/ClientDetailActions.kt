/*
 * Renders a row of three equal-width quick actions for a client: call, copy phone and compose
 * e-mail. The phone actions read detail.contato and the e-mail action reads detail.email, and each
 * button is disabled while its value is blank. Clicks hand the given Context to the dial,
 * copyToClipboard and composeEmail helpers, and a copy also raises an info toast through the
 * controller.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Email
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.util.composeEmail
import br.com.zenteria.h6finance.core.util.copyToClipboard
import br.com.zenteria.h6finance.core.util.dial
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.guide.guideTarget

// Quick call / copy phone / e-mail actions row of the client detail list.
@Composable
internal fun LazyItemScope.ClientDetailActions(
    detail: ClientDetail,
    context: Context,
    controller: ToastController,
) {
    Row(
        modifier = Modifier.guideTarget("cd.actions"),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null contato becomes an empty string, so isNotBlank rules out null, empty and
        // whitespace-only values alike.
        val tel = detail.contato.orEmpty()
        val mail = detail.email.orEmpty()
        // Each action gets weight 1f, so the three split the row width evenly.
        QuickAction(Icons.Rounded.Call, "Ligar", enabled = tel.isNotBlank(), modifier = Modifier.weight(1f)) { dial(context, tel) }
        QuickAction(Icons.Rounded.ContentCopy, "Copiar tel.", enabled = tel.isNotBlank(), modifier = Modifier.weight(1f)) {
            copyToClipboard(context, "Telefone", tel)
            // Runs after copyToClipboard returns in the same click handler.
            controller.info("Telefone copiado")
        }
        QuickAction(Icons.Rounded.Email, "E-mail", enabled = mail.isNotBlank(), modifier = Modifier.weight(1f)) { composeEmail(context, mail) }
    }
}
