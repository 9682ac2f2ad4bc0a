/*
 * Renders the profile card body inside the caller's Column: a header row with avatar, display
 * name, contact line and plan badge, then a gradient banner whose title, subtitle and button label
 * depend on the entitlements. Nothing is held as state, so every value is recomputed from the
 * parameters on each composition.
 */
package br.com.zenteria.h6finance.ui.screens.more

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.Entitlements
import br.com.zenteria.h6finance.core.model.User
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.components.InitialsAvatar
import br.com.zenteria.h6finance.ui.components.ProBadge
import br.com.zenteria.h6finance.ui.components.StatusPill
import br.com.zenteria.h6finance.ui.navigation.Routes
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Radius

/** Content of the profile card on the "more" screen: user header plus the Pro banner. */
@Composable
internal fun ColumnScope.MoreScreenGlassContent(
    entitlements: Entitlements,
    user: User,
    colors: H6Colors,
    controller: NavController,
) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    InitialsAvatar(user.name.ifBlank { user.username ?: "" }, size = 52.dp)
    Spacer(Modifier.width(12.dp))
    Column(Modifier.weight(1f)) {
      Text(
          user.name.ifBlank { user.username ?: "" },
          color = colors.text,
          style = MaterialTheme.typography.titleMedium,
      )
      // The contact line prefers the email and falls back to the username.
      Text(
          user.email ?: user.username ?: "",
          color = colors.text2,
          style = MaterialTheme.typography.bodySmall,
      )
    }
    if (entitlements.pro) ProBadge() else StatusPill("Gr\u00e1tis", colors.text2)
  }
  Spacer(Modifier.height(12.dp))
  // The clip comes before the background so the gradient is cut to the chip's rounded shape, and
  // the gradient itself switches with the Pro state.
  Row(
      modifier = Modifier
          .fillMaxWidth()
          .clip(H6Radius.chip)
          .background(if (entitlements.pro) H6Gradients.aurora else H6Gradients.purpleOrange)
          .padding(14.dp),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    Column(Modifier.weight(1f)) {
      Text(
          if (entitlements.pro) "H6FINANCE Pro" else "Seja H6FINANCE Pro",
          color = Color.White,
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleSmall,
      )
      Text(
          when {
            entitlements.proSource == "lifetime" -> "Vital\u00edcio"
            entitlements.pro && entitlements.proUntil != null ->
                "Ativo at\u00e9 " + Dates.br(entitlements.proUntil)
            // The day count is joined into the text, so trialDays = 7 yields "Teste grátis de 7
            // dias disponível".
            entitlements.trialAvailable ->
                "Teste gr\u00e1tis de " + entitlements.trialDays + " dias dispon\u00edvel"
            else -> "Lan\u00e7amentos ilimitados, clientes e relat\u00f3rios"
          },
          color = Color.White.copy(alpha = 0.85f),
          style = MaterialTheme.typography.bodySmall,
      )
    }
    // Both the manage and subscribe labels lead to the same paywall route.
    TextButton(onClick = { controller.navigate(Routes.paywall()) }) {
      Text(
          if (entitlements.pro) "Gerenciar" else "Assinar",
          color = Color.White,
          fontWeight = FontWeight.Bold,
      )
    }
  }
}
