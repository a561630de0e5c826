/*
 * A wide banner card: a picture, a title and a subtitle, and an action button; an optional second
 * text action sits beside it.
 */
package com.example.streamingapp.presentation.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.CinematicShapeTokens

/**
 * Stacks three layers in one fixed-height rounded box: the cropped artwork, a dark gradient over
 * it, and the text column with its buttons pinned to the bottom-start corner. The whole card and
 * the primary button both call the same onClick, so either tap runs one action. The secondary
 * button appears only when secondaryActionLabel is non-null, and it calls onSecondaryAction.
 */
@Composable
fun CinematicImageCta(
    title: String,
    subtitle: String,
    actionLabel: String,
    @DrawableRes imageRes: Int,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    secondaryActionLabel: String? = null,
    onSecondaryAction: () -> Unit = {},
) {
    // Clip comes before clickable so the press ripple stays inside the rounded corners. The height
    // is fixed at 180dp, so a long title or subtitle gets no extra room.
    Box(
        modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(RoundedCornerShape(CinematicShapeTokens.cardRadius))
            .clickable(onClick = onClick)
    ) {
        // The artwork is decorative, so it has no content description. Crop fills the card without
        // distortion by cutting off the edges that overflow.
        Image(painterResource(imageRes), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.matchParentSize())
        // Children of a Box draw in order, so this gradient sits over the image and under the
        // text. It runs from clear at the top to black at 80% opacity at the bottom, where the
        // white text lies.
        Box(Modifier.matchParentSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))))
        Column(Modifier.align(Alignment.BottomStart).padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = Color.White)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.8f))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CinematicButton(label = actionLabel, onClick = onClick, icon = icon)
                // A null label hides the secondary button entirely; the default onSecondaryAction
                // does nothing.
                if (secondaryActionLabel != null) {
                    TextButton(onClick = onSecondaryAction) { Text(secondaryActionLabel, color = Color.White) }
                }
            }
        }
    }
}
