/*
 * Draws one entry of a following list as a fixed-width column, with a circular bordered avatar
 * above a one-line name. The person is found by index in items, and tapping anywhere in the column
 * passes that person's user id to onProfile.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.presentation.components.MovieBoxImage

private class FollowingPersonItemContent(
    private val items: List<SocialPersonCard>,
    private val onProfile: (String) -> Unit,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
                val person = items[index]
                Column(
                    modifier = Modifier
                        .width(76.dp)
                        .clickable(onClick = { onProfile(person.userUid) })
                        .padding(vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    MovieBoxImage(
                        person.userUid,
                        title = null,
                        modifier = Modifier
                            .size(58.dp)
                            .clip(CircleShape)
                            .border(1.dp, Color(0xFFB86DF7), CircleShape),
                        remoteUrl = person.avatarUrl,
                    )
                    // Long names are cut to one line with an ellipsis, so every 76dp-wide entry
                    // stays the same height.
                    Text(
                        text = person.displayName,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
    }
}
