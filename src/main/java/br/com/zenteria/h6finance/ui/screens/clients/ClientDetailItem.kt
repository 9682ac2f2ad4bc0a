/*
 * Renders the payment-history block of a client's detail screen as one lazy-list item: a header
 * followed by either an empty-state line or a card. The constructor holds the detail, theme
 * colors, hidden flag, coroutine scope, haptics, toast and view model. Content uses only the
 * detail and colors itself and passes all of them on to ClientDetailGlassCardContent.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.util.Haptics
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.components.ToastController
import br.com.zenteria.h6finance.ui.theme.H6Colors

import kotlinx.coroutines.CoroutineScope

/**
 * Lazy body item: the payment history — heading, then either an empty-state line or the
 * history [GlassCard].
 */
class ClientDetailItem(
    private val detail: ClientDetail,
    private val colors: H6Colors,
    private val hidden: Boolean,
    private val scope: CoroutineScope,
    private val haptics: Haptics,
    private val toast: ToastController,
    private val vm: ClientDetailViewModel,
) {
    /**
     * As an extension on LazyItemScope, this can only be called inside a lazy list item block; the
     * body does not use the receiver.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column {
        SectionHeader(title = "Histórico de pagamentos")
        // With zero history entries the card is skipped entirely, so this call never hands the
        // card content an empty history.
        if (detail.historico.isEmpty()) {
            Text("Nenhum pagamento registrado.",
                style = MaterialTheme.typography.bodyMedium, color = colors.text2)
        } else {
        GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(6.dp)) {
            // This class only chooses between the empty and non-empty cases; drawing the history
            // itself is left to the card content, which receives every constructor value
            // unchanged.
            ClientDetailGlassCardContent(detail, colors, hidden, scope, haptics, toast, vm)
        }
        }
    }
}
}
