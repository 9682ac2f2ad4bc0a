/*
 * A shared function object that ignores its argument and always returns null.
 */
package br.com.zenteria.h6finance.ui.screens.clients

object ClientsItemsNullType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
