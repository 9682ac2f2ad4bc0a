/*
 * Enumerates the two social providers, APPLE and GOOGLE, as fixed constants.
 */
package br.com.zenteria.h6finance.ui.components

enum class SocialProvider { APPLE, GOOGLE }
