/*
 * One quick option card of a title's details: an icon and a label in a rounded card that is
 * outlined in the accent colour while its panel is open. The caller owns the selection.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Stateless card: isSelected comes from the caller and only picks the fill, the border, the icon
 * tint and the selected semantics, while onClick is passed through unchanged, so the caller must
 * update its own selection for the outline to change.
 */
@Composable
internal fun DetailQuickOptionCard(
    label: String,
    icon: ImageVector,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The Surface itself takes the click, so the whole rounded card is one touch target, and the
    // selected semantics let accessibility services announce the state that is otherwise shown
    // only by colour.
    Surface(
        onClick = onClick,
        modifier = modifier.semantics { selected = isSelected },
        shape = RoundedCornerShape(14.dp),
        color = if (isSelected) Color(0xFF2A1E4A) else Color(0xFF1A1726),
        border = BorderStroke(1.dp, if (isSelected) Color(0xFF8B5CF6) else Color(0xFF3A3550)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null content description keeps screen readers on the label alone, and the tint
            // follows the selection like the border does.
            Icon(icon, null, tint = if (isSelected) Color(0xFFC4B5FD) else Color.White, modifier = Modifier.size(18.dp))
            // With maxLines of 2, a long label stays within two lines and the rest is cut off, so
            // every card keeps a bounded height.
            Text(label, color = Color.White, style = MaterialTheme.typography.labelMedium, maxLines = 2)
        }
    }
}
