/*
 * Holds one private composable block that draws an outlined people icon, tinted with the palette's
 * accentLight. Padding is applied before size, so the 26dp icon sits inside 12dp on each side,
 * filling 12 + 26 + 12 = 50dp overall. SocialProfileEntryCard draws the card that opens the social
 * identity setup.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.CinematicPalette

private val lambda1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.PeopleOutline,
        contentDescription = null,
        modifier = Modifier
            .padding(12.dp)
            .size(26.dp),
        tint = CinematicPalette.accentLight
    )
}

/**
 * Draws a full-width card that invites the user to set up a social identity. The whole surface
 * sends taps to onClick, so there is no separate button.
 */
@Composable
internal fun SocialProfileEntryCard(onClick: () -> Unit) {
    // Using a Surface with onClick makes the entire card one click target, drawn with a 1dp accent
    // border at 45% alpha.
    androidx.compose.material3.Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = CinematicPalette.surface,
        border = BorderStroke(1.dp, CinematicPalette.accentLight.copy(alpha = 0.45f))
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Padding comes before size, so the 52dp circle keeps a 12dp gap on its right. Clip
            // comes before background, so the gradient fills only the circle.
            Box(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(CinematicPalette.accentLight, CinematicPalette.goldLight))),
                contentAlignment = Alignment.Center
            ) {
                // With contentDescription set to null, accessibility services skip this icon and
                // read the texts instead. The background colour is used as the tint so the icon
                // stands out on the gradient.
                Icon(
                    Icons.Default.Lock,
                    contentDescription = null,
                    tint = CinematicPalette.background
                )
            }
            // weight(1f) gives the text all the width left after the fixed badge and trailing
            // icon. Long text then wraps instead of pushing the icon out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Your clean social identity",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black),
                    color = CinematicPalette.textPrimary
                )
                Text(
                    text = "Choose your public name, username, and photo separately from your private account name and email.",
                    style = MaterialTheme.typography.bodySmall,
                    color = CinematicPalette.textSecondary
                )
            }
            // This icon holds the card's only content description, which announces the card's
            // action as Open.
            Icon(
                Icons.Default.SmartDisplay,
                contentDescription = "Open",
                tint = CinematicPalette.accentLight
            )
        }
    }
}
