/*
 * Turns a per-item key function into an index-based one via items[index].
 */
package br.com.zenteria.h6finance.ui.screens.transactions

class ItemKeyAt(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(items[index])
}
