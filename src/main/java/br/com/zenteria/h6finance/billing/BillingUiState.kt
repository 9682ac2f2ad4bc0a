/*
 * Immutable billing screen state: product availability, price, trial label, busy flag, message and
 * Pro status.
 */
package br.com.zenteria.h6finance.billing

data class BillingUiState(
    val productAvailable: Boolean = false,
    val price: String? = null,
    val trialLabel: String? = null,
    val busy: Boolean = false,
    val message: String? = null,
    val pro: Boolean = false,
)
