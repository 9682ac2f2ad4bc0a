/*
 * Key function that returns null for every item it is given.
 */
package br.com.zenteria.h6finance.ui.screens.transactions

object NoItemKey : ((Any?) -> Nothing?) {
    override fun invoke(item: Any?): Nothing? = null
}
