/*
 * Renders one following-activity entry as a composable row: the actor's image, name and activity
 * label, an optional relative time, and an optional open button for the activity's subject. Each
 * instance holds its activity and four navigation callbacks, so it can go anywhere a no-argument
 * composable lambda is expected. Tapping the row opens the actor's profile, while the button
 * routes by subject type.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.editorial.editorialRelativeAge

internal class ActivityRowContent(
    private val onOpenProfile: (String) -> Unit,
    private val activity: FollowingActivityItem,
    private val onOpenReview: (String) -> Unit,
    private val onOpenPlaylist: (String) -> Unit,
    private val onOpenTitle: (String) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The whole row is clickable, so a tap anywhere outside the button opens the actor
        // profile, and the TextButton handles its own taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button) { onOpenProfile(activity.actor.userUid) }
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MovieBoxImage(
                stableKey = activity.actor.userUid,
                title = "تصویر ${activity.actor.displayName}",
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(22.dp)),
                remoteUrl = activity.actor.avatarUrl
            )
            // Weight 1 gives the text column all the leftover width, which keeps the optional
            // button at the row's end.
            Column(Modifier.weight(1f)) {
                Text(activity.actor.displayName, fontWeight = FontWeight.Bold)
                Text(
                    activity.type.activityLabel(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // A null or blank occurredAt skips the timestamp line entirely instead of
                // formatting an empty value.
                activity.occurredAt?.takeIf(String::isNotBlank)?.let { occurredAt ->
                    Text(
                        editorialRelativeAge(occurredAt),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // No button is shown without a subject uid. "review" and "playlist" each go to their
            // own screen, and any other subject type, null included, opens the uid as a title, so
            // unknown types fall back to the title screen.
            activity.subjectUid?.let { subjectUid ->
                TextButton(
                    onClick = {
                        when (activity.subjectType) {
                            "review" -> onOpenReview(subjectUid)
                            "playlist" -> onOpenPlaylist(subjectUid)
                            else -> onOpenTitle(subjectUid)
                        }
                    },
                    modifier = Modifier.heightIn(min = 48.dp)
                ) { Text("باز کردن") }
            }
        }
    }
}
