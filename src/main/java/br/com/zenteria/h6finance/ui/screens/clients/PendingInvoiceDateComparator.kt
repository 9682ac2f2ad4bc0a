/*
 * Orders pending invoices by their dataVencimento field, using natural ordering.
 */
package br.com.zenteria.h6finance.ui.screens.clients

import br.com.zenteria.h6finance.core.model.PendingInvoice
import kotlin.comparisons.compareValues

class PendingInvoiceDateComparator<T> : Comparator<PendingInvoice> {
    /**
     * compareValues returns negative, zero or positive, as Comparator requires.
     */
    override fun compare(a: PendingInvoice, b: PendingInvoice): Int = compareValues(a.dataVencimento, b.dataVencimento)
}
