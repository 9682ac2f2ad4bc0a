package br.com.zenteria.h6finance.ui.screens.notifications

/**
 * Every item gets the same null content type.
 */
private val NullContentType: (Any?) -> Any? = { _ -> null }
