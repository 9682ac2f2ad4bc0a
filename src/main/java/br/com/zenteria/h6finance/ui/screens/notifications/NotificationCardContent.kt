/*
 * Draws one notification as a row: a bell icon bubble on the left and a column with the title,
 * body and formatted creation time. The unread flag drives three changes together: the icon tint,
 * a small danger-colored dot on the bubble, and a bold rather than medium title. Colors come from
 * the given H6Colors, while text styles come from MaterialTheme typography.
 */
package br.com.zenteria.h6finance.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import br.com.zenteria.h6finance.core.model.AppNotification
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.ui.components.IconBubble
import br.com.zenteria.h6finance.ui.theme.H6Colors

@Composable
internal fun NotificationCardContent(
    n: AppNotification,
    unread: Boolean,
    colors: H6Colors,
) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        // The Box stacks the dot over the bubble; TopStart places the bubble, and the dot's own
        // align(TopEnd) overrides that and pins it to the box's opposite corner.
        Box(contentAlignment = Alignment.TopStart) {
            IconBubble(
                icon = Icons.Rounded.Notifications,
                tint = if (unread) colors.primary else colors.text2,
                size = 38.dp,
            )
            if (unread) {
                // Declared after the bubble, so it is drawn on top. Clipping before the background
                // turns the 9dp square into a circle.
                Box(
                    modifier = Modifier
                        .size(9.dp)
                        .clip(CircleShape)
                        .background(colors.danger)
                        .align(Alignment.TopEnd),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the column all width left after the bubble and the 12dp spacer, so long
        // titles or bodies wrap instead of widening the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                n.title,
                color = colors.text,
                fontWeight = if (unread) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(n.body, color = colors.text2, style = MaterialTheme.typography.bodySmall)
            Text(
                Dates.relative(n.createdAt),
                color = colors.text2,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
