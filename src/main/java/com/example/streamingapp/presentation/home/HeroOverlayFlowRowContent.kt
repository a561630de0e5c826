/*
 * Renders the action buttons of a home hero overlay for one HomeHeroTitle, laid out as FlowRow
 * items. A watch button appears for every title type except "playlist". A details button always
 * appears. Both pass the title's id to the callback given at construction. Labels and test tags
 * come from the title's type and id.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.home.HomeHeroTitle

internal class HeroOverlayFlowRowContent(
    private val destination: HomeHeroTitle,
    private val onWatch: (String) -> Unit,
    private val onDetails: (String) -> Unit,
) {
    /**
     * Declared as an extension on FlowRowScope, so it needs a FlowRowScope receiver to be called.
     */
    @Composable
    operator fun FlowRowScope.invoke() {
        // The match ignores case, so a type of "Playlist" hides the watch button and leaves only
        // the details button.
        if (!destination.type.equals("playlist", ignoreCase = true)) {
            Button(
                onClick = { onWatch(destination.id) },
                modifier = Modifier
                    .heightIn(min = 34.dp)
                    .testTag("home-hero-watch-${destination.id}"),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = if (destination.type.equals("series", ignoreCase = true)) {
                        "تماشای سریال"
                    } else {
                        "تماشای فیلم"
                    },
                    fontSize = 12.sp,
                )
            }
        }
        // This button is drawn even for playlists, so every hero has at least one action.
        FilledTonalButton(
            onClick = { onDetails(destination.id) },
            modifier = Modifier
                .heightIn(min = 34.dp)
                .testTag("home-hero-details-${destination.id}"),
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = Color(0xDD151929),
                contentColor = Color.White,
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        ) {
            Text(
                text = "جزئیات",
                fontSize = 12.sp,
            )
        }
    }
}
