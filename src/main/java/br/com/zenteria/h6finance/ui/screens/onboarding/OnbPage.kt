package br.com.zenteria.h6finance.ui.screens.onboarding

/**
 * Both fields are Int (string resource ids).
 */
internal data class OnbPage(val title: Int, val text: Int)
