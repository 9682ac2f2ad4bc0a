/*
 * Holds a running guide: its key, host, filtered steps and current index.
 */
package br.com.zenteria.h6finance.ui.guide

data class ActiveGuide(
    val key: String,
    val host: String,
    val steps: List<GuideStep>,
    val index: Int = 0,
)
