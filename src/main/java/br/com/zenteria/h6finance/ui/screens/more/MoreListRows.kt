/*
 * Builds the link rows of the More screen's card inside the caller's Column. Each click handler is
 * wrapped in remember, keyed on the values it reads, so the same lambda is reused across
 * recompositions and rebuilt only when one of those inputs changes. The tour row does its work in
 * a coroutine on the supplied scope. The other three rows hand off to an email composer or a
 * custom tab, using addresses taken from bootstrap.settings.
 */
package br.com.zenteria.h6finance.ui.screens.more

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.HelpOutline
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.util.composeEmail
import br.com.zenteria.h6finance.core.util.openCustomTab
import br.com.zenteria.h6finance.ui.components.ListRow
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.navigation.navigateTab
import br.com.zenteria.h6finance.ui.theme.H6Colors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Rows of the More screen card: tour, help and support, terms and privacy. */
@Composable
internal fun ColumnScope.MoreListRows(
    colors: H6Colors,
    scope: CoroutineScope,
    container: AppContainer,
    nav: NavController,
    bootstrap: Bootstrap,
    context: Context,
) {
        // ── Tour: clears guide progress locally and on the account, then goes to Home ──
        ListRow("Ver tour completo", Modifier.guideTarget("more.tour"), Icons.Rounded.Explore, colors.primary, onClick = remember(scope, container, nav) { { scope.launch { container.settings.setGuideDone(emptySet()); container.accountRepo.putGuide(emptySet()); nav.navigateTab("home") } } })
        // The trailing text and the recipient both read bootstrap.settings.supportEmail, so the
        // address shown is the one used. The subject line is a fixed string.
        ListRow("Ajuda e suporte", icon = Icons.Rounded.HelpOutline, tint = colors.cyan, trailing = bootstrap.settings.supportEmail, onClick = remember(context, bootstrap) { { composeEmail(context, bootstrap.settings.supportEmail, "Ajuda H6FINANCE (Android 1.0.0)") } })
        // Keyed on bootstrap, so a new Bootstrap instance gives a fresh handler that opens that
        // instance's termsUrl.
        ListRow("Termos de uso", icon = Icons.Rounded.Description, tint = colors.text2, onClick = remember(context, bootstrap) { { context.openCustomTab(bootstrap.settings.termsUrl) } })
        // Same pattern as the terms row, reading privacyUrl instead.
        ListRow("Privacidade", icon = Icons.Rounded.PrivacyTip, tint = colors.text2, onClick = remember(context, bootstrap) { { context.openCustomTab(bootstrap.settings.privacyUrl) } })
}
