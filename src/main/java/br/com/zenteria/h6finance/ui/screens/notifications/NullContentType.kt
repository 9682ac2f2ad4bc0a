/*
 * A content-type function that ignores its argument and always returns null.
 */
package br.com.zenteria.h6finance.ui.screens.notifications

internal val NullContentType: (Any?) -> Any? = { _ -> null }
