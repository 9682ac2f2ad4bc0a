/*
 * One guide step: the target key it points at, plus its title and text.
 */
package br.com.zenteria.h6finance.ui.guide

data class GuideStep(val target: String, val title: String, val text: String)
