/*
 * Renders a three-page onboarding flow: a top bar with a skip action, a horizontal pager whose
 * pages pair a string-resource title and text with a decorative illustration, a row of page dots
 * and a primary button. The pager state is the only shared state, and the dots and the button
 * label both read its current page, so they update as the user swipes. Skip, and the button on the
 * last page, both end the flow through the single onDone callback; on earlier pages the button
 * scrolls forward in a coroutine scope tied to this composition. Each illustration is a set of
 * shapes stacked in a centered box, with small sample cards pushed off-center by offsets.
 */
package br.com.zenteria.h6finance.ui.screens.onboarding

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.NorthEast
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.SouthWest
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.R
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.ProBadge
import br.com.zenteria.h6finance.ui.theme.Brand
import br.com.zenteria.h6finance.ui.theme.H6Gradients
import br.com.zenteria.h6finance.ui.theme.H6Theme
import kotlinx.coroutines.launch

/** Onboarding: 3 telas com ilustração geométrica (sem foto), dots e CTA. */
@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    val c = H6Theme.colors
    // Page order here sets what the pager, the dots and the last-page check see, but the
    // illustration is picked separately by index below, so adding or reordering pages means
    // changing both places.
    val pages = listOf(
        OnbPage(R.string.onb_title_1, R.string.onb_text_1),
        OnbPage(R.string.onb_title_2, R.string.onb_text_2),
        OnbPage(R.string.onb_title_3, R.string.onb_text_3),
    )
    // Page count is given as a lambda reading pages.size rather than a fixed number; with three
    // pages the valid indices are 0 to 2.
    val pager = rememberPagerState(pageCount = { pages.size })
    // The scope survives recompositions and is cancelled when the screen leaves composition, so a
    // scroll started from the button stops with it.
    val scope = rememberCoroutineScope()

    // Insets are applied before the 24dp/12dp padding, so content first clears the system bars and
    // then gets its own margins.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the wordmark take the leftover width, which pushes the skip button to
            // the right edge.
            Wordmark(Modifier.weight(1f), fontSize = 18f)
            // Skip ends onboarding at once from any page, using the same callback as the last-page
            // button.
            TextButton(onClick = onDone) { Text(stringResource(R.string.action_skip), color = c.text2) }
        }

        // Weight 1 gives the pager all height left after the top row, dots and button are
        // measured, so those stay fixed while pages swipe.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            val p = pages[page]
            Column(
                Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The fixed 280dp square is the stage that every illustration layer is centered
                // in, and their offsets are measured from its center.
                Box(Modifier.size(280.dp), contentAlignment = Alignment.Center) {
                    // Indices 0 and 1 get their own drawings; every other index, here only page 2,
                    // falls to the clients illustration.
                    when (page) {
                        0 -> IllustrationFlow()
                        1 -> IllustrationRecurring()
                        else -> IllustrationClients()
                    }
                }
                Spacer(Modifier.height(28.dp))
                Text(
                    stringResource(p.title),
                    style = MaterialTheme.typography.headlineMedium,
                    color = c.text,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(p.text),
                    style = MaterialTheme.typography.bodyLarge,
                    color = c.text2,
                    textAlign = TextAlign.Center,
                )
            }
        }

        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 18.dp),
            horizontalArrangement = Arrangement.Center,
        ) {
            // One dot per page; the active dot is the one whose index equals currentPage, which
            // the pager state updates as the user swipes.
            repeat(pages.size) { i ->
                val active = pager.currentPage == i
                // Width switches between 26dp and 8dp, and animateContentSize placed before the
                // width modifier animates that change instead of jumping; clipping to CircleShape
                // turns the 8dp square into a dot and the 26dp one into a pill.
                Box(
                    Modifier
                        .padding(horizontal = 4.dp)
                        .animateContentSize()
                        .height(8.dp)
                        .width(if (active) 26.dp else 8.dp)
                        .clip(CircleShape)
                        .background(if (active) c.primary else c.surface2)
                )
            }
        }

        // Read during composition, so the label and the click behavior change as soon as
        // currentPage reaches index 2, which is pages.lastIndex for three pages.
        val last = pager.currentPage == pages.lastIndex
        // On the last page the button finishes; otherwise it runs scrollToNextPage inside a
        // coroutine from the remembered scope, because onClick itself is a plain callback.
        GradientButton(
            text = if (last) stringResource(R.string.onb_start) else stringResource(R.string.action_next),
            onClick = {
                if (last) onDone() else scope.launch { scrollToNextPage(pager) }
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/* ----- ilustrações abstratas (vetorial em Box/shapes) ----- */

@Composable
private fun Glow(brush: Brush, modifier: Modifier = Modifier) {
    // At 230dp it is slightly smaller than the 280dp stage, and the radial brushes passed in fade
    // to transparent, so the circle reads as a soft glow behind the other layers.
    Box(modifier.size(230.dp).clip(CircleShape).background(brush))
}

/**
 * Small sample card with a tinted icon tile beside a label and a bold value, used as floating
 * decoration in the illustrations.
 */
@Composable
private fun MiniCard(icon: ImageVector, title: String, value: String, tint: Color, modifier: Modifier = Modifier) {
    val c = H6Theme.colors
    // Clip comes before background so the surface fill gets the 18dp rounded corners, and the
    // border is drawn with the same shape to match.
    Row(
        modifier
            .clip(RoundedCornerShape(18.dp))
            .background(c.surface)
            .border(1.dp, c.border, RoundedCornerShape(18.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The tile uses the tint at 16% alpha as its fill and at full strength for the glyph; the
        // null content description marks the icon as decorative, since the title text carries the
        // meaning.
        Box(
            Modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).background(tint.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(18.dp), tint = tint) }
        Spacer(Modifier.width(10.dp))
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text(title, color = c.text2, style = MaterialTheme.typography.labelMedium)
            // The tnum font feature requests tabular digits, so amounts like R$ 4.250,00 keep even
            // digit widths.
            Text(
                value,
                color = c.text,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum"),
            )
        }
    }
}

/**
 * First-page drawing: a purple glow, the brand mark in the middle and two cards placed diagonally,
 * with the receivable card up-left at (-62, -92) dp from center and the payable card down-right at
 * (64, 96) dp.
 */
@Composable
private fun IllustrationFlow() {
    val c = H6Theme.colors
    Glow(
        Brush.radialGradient(
            listOf(Brand.purple.copy(alpha = .35f), Color.Transparent)
        )
    )
    // Drawn after the glow so it sits on top, because in a Box later children are painted over
    // earlier ones.
    BrandMark(size = 110.dp)
    MiniCard(
        icon = Icons.Rounded.SouthWest, title = "A receber", value = "R$ 4.250,00",
        tint = c.receber, modifier = Modifier.offset(x = -62.dp, y = -92.dp),
    )
    MiniCard(
        icon = Icons.Rounded.NorthEast, title = "A pagar", value = "R$ 1.980,00",
        tint = c.pagar, modifier = Modifier.offset(x = 64.dp, y = 96.dp),
    )
}

/**
 * Second-page drawing: a blue glow, a gradient circle with a repeat icon tilted -20 degrees, and
 * cards for a fixed monthly bill and a confirmed payment at mirrored offsets of ±58 dp
 * horizontally.
 */
@Composable
private fun IllustrationRecurring() {
    val c = H6Theme.colors
    Glow(
        Brush.radialGradient(
            listOf(Brand.blue.copy(alpha = .35f), Color.Transparent)
        )
    )
    Box(
        Modifier.size(120.dp).clip(CircleShape).background(H6Gradients.receber),
        contentAlignment = Alignment.Center,
    ) { Icon(Icons.Rounded.Repeat, null, Modifier.size(56.dp).rotate(-20f), tint = Color.White) }
    MiniCard(
        icon = Icons.Rounded.CalendarMonth, title = "Aluguel · Fixo", value = "todo dia 10",
        tint = c.primary, modifier = Modifier.offset(x = -58.dp, y = -96.dp),
    )
    MiniCard(
        icon = Icons.Rounded.CheckCircle, title = "Confirmado", value = "Pago hoje",
        tint = c.success, modifier = Modifier.offset(x = 58.dp, y = 98.dp),
    )
}

/**
 * Third-page drawing, also shown for any page index above 1: an orange glow, a gradient circle
 * with a group icon, the pro badge and two client metric cards.
 */
@Composable
private fun IllustrationClients() {
    val c = H6Theme.colors
    Glow(
        Brush.radialGradient(
            listOf(Brand.orange.copy(alpha = .32f), Color.Transparent)
        )
    )
    Box(
        Modifier.size(120.dp).clip(CircleShape).background(H6Gradients.purpleOrange),
        contentAlignment = Alignment.Center,
    ) { Icon(Icons.Rounded.Group, null, Modifier.size(56.dp), tint = Color.White) }
    // Offset (48, -52) dp puts the badge's center about 71dp up-right of the stage center, just
    // past the 60dp radius of the circle; since it comes before the cards, any card that overlaps
    // it paints over it.
    ProBadge(modifier = Modifier.offset(x = 48.dp, y = -52.dp))
    MiniCard(
        icon = Icons.Rounded.CheckCircle, title = "Adimplência", value = "94%",
        tint = c.success, modifier = Modifier.offset(x = -60.dp, y = -100.dp),
    )
    MiniCard(
        icon = Icons.Rounded.Group, title = "Clientes ativos", value = "38",
        tint = c.receber, modifier = Modifier.offset(x = 60.dp, y = 100.dp),
    )
}
