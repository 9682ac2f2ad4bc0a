/*
 * Animates a pager forward one page from its current page.
 */
package br.com.zenteria.h6finance.ui.screens.onboarding

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToNextPage(pager: PagerState) {
    pager.animateScrollToPage(pager.currentPage + 1)
}
