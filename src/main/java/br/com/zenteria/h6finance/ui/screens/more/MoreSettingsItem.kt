package br.com.zenteria.h6finance.ui.screens.more

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.Bootstrap
import br.com.zenteria.h6finance.core.model.Entitlements
import br.com.zenteria.h6finance.core.model.User
import br.com.zenteria.h6finance.core.store.AppPrefs
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.SectionHeader
import br.com.zenteria.h6finance.ui.guide.guideTarget
import br.com.zenteria.h6finance.ui.theme.H6Colors

/** "Preferências" section of the More screen list. */
private class MoreSettingsItem(
    private val colors: H6Colors,
    private val bootstrap: Bootstrap,
    private val controller: NavController,
    private val prefs: AppPrefs,
    private val entitlements: Entitlements,
    private val user: User,
    private val state: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    /**
     * Fills the composable receiver-lambda type: the LazyItemScope receiver arrives as the invoke
     * parameter, so this can stand in for item content.
     */
    @Composable
    override fun invoke(itemscope: LazyItemScope) {
        // Makes the scope the implicit receiver, as inside an ordinary item lambda.
        with(itemscope) {
        // ── Preferências ──
        Column(modifier = Modifier.guideTarget("more.settings")) {
            SectionHeader("Preferências", Modifier.padding(horizontal = 4.dp))
            GlassCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(6.dp)) {
                // The same MutableState instance is passed on, so sheet visibility changed inside
                // the card is seen by the owner of state.
                MoreSettingsCard(colors = colors, bootstrap = bootstrap, navController = controller, prefs = prefs, entitlements = entitlements, user = user, showSheet = state)
            }
        }
        }
    }
}
