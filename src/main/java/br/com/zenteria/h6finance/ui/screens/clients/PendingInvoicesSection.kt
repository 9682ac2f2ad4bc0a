/*
 * Shows a client's pending invoices as one lazy-list item: a header with the count and a shortcut
 * for a standalone invoice, then either an empty message or a sorted list of rows followed by a
 * payment button. Nothing here changes data; each action only writes to one of the MutableState
 * holders passed in, so whoever owns newInvoice, editingInvoice and paying decides what happens
 * next.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.zenteria.h6finance.core.model.ClientDetail
import br.com.zenteria.h6finance.core.model.PendingInvoice
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.H6Gradients

/**
 * hidden is passed unchanged to every row, and the three MutableState holders come from the
 * caller, so writes made here are seen by it.
 */
internal class PendingInvoicesSection(
  private val detail: ClientDetail,
  private val colors: H6Colors,
  private val newInvoice: MutableState<Boolean>,
  private val hidden: Boolean,
  private val editingInvoice: MutableState<PendingInvoice?>,
  private val paying: MutableState<Boolean>,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    Column(Modifier.guideTarget("cd.pending").animateContentSize()) {
      // The count comes from the unsorted list, so three pending invoices give the title "Faturas
      // pendentes (3)".
      SectionHeader(
        title = "Faturas pendentes (${detail.faturasPendentes.size})",
        actionLabel = "Nova avulsa",
        onAction = { newInvoice.value = true },
      )
      // With no invoices the pay button is not shown, so payment cannot be started from an empty
      // list.
      if (detail.faturasPendentes.isEmpty()) {
        Text("Nenhuma fatura pendente.",
          style = MaterialTheme.typography.bodyMedium, color = colors.text2)
      } else {
        // Each row's click stores its own invoice in editingInvoice, because the lambda captures
        // inv.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
          // Earliest due date first; sortedWith returns a new list, so the order in detail stays
          // untouched.
          detail.faturasPendentes.sortedWith(PendingInvoiceDateComparator<PendingInvoice>()).forEach { inv ->
            PendingInvoiceRow(inv, hidden, onClick = { editingInvoice.value = inv })
          }
        }
        Spacer(Modifier.height(10.dp))
        // The button only raises the paying flag and passes no invoice selection.
        GradientButton(
          text = "Dar baixa",
          onClick = { paying.value = true },
          brush = H6Gradients.success,
          icon = Icons.Rounded.Payments,
          modifier = Modifier.fillMaxWidth().guideTarget("cd.pay"),
        )
      }
    }
  }
}
