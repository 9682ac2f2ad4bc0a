package br.com.zenteria.h6finance.ui.screens.onboarding

/**
 * Both fields are Int; the class is private, so only this file builds it.
 */
private data class OnbPage(val title: Int, val text: Int)
