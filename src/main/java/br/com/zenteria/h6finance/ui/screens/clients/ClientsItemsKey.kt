/*
 * Turns a per-item key lambda into an index-based lookup over items.
 */
package br.com.zenteria.h6finance.ui.screens.clients

class ClientsItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
