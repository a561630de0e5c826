/*
 * One tab of the chat hub's and the social sections' tab rows: an icon over a label, drawn as a
 * rounded surface that is tinted while selected, with a small count badge when notifications is
 * above zero. A compact tab leaves the icon out.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Role.Tab and the selected flag are set in semantics, so accessibility services report the tab
 * and whether it is selected.
 */
@Composable
fun ChatDestinationTab(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    notifications: Int = 0,
) {
    // Selected tabs use primary at 22% alpha as background with primary content, and unselected
    // tabs use surfaceVariant at 35% with onSurface content.
    val colors = MaterialTheme.colorScheme
    Surface(
        onClick = onClick,
        modifier = modifier.semantics {
            role = Role.Tab
            this.selected = selected
        },
        shape = RoundedCornerShape(14.dp),
        color = if (selected) colors.primary.copy(alpha = 0.22f) else colors.surfaceVariant.copy(alpha = 0.35f),
        contentColor = if (selected) colors.primary else colors.onSurface,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A compact tab skips the whole BadgedBox, so the notification count is never shown
            // there.
            if (!compact) {
                // The badge shows the raw count, so 120 shows as "120". Zero or a negative count
                // shows no badge, but the icon still shows.
                BadgedBox(badge = { if (notifications > 0) Badge { Text(notifications.toString()) } }) {
                    // The icon has no content description, so screen readers get only the label
                    // text.
                    Icon(icon, contentDescription = null)
                }
            }
            // The label stays on one line and is cut with an ellipsis when wider than the tab.
            Text(label, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
