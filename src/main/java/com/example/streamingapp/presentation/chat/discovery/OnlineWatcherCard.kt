/*
 * Renders one online watcher as a card: a row holding the avatar, a text column (name, current
 * title, playback status) and the title's poster, followed by a full-width action button. One
 * boolean, canOpenAction, is derived from the watcher's paired destination, direct-join flag and
 * request state. It both enables the button and decides whether the unavailable-reason text is
 * shown. The button label is chosen by a when that checks the same conditions in the same
 * priority. Every click passes only the watcher's publicUserUid to onOpenRequest, so the caller
 * decides what that click means.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

@Composable
internal fun OnlineWatcherCard(
    watcher: OnlineWatcher,
    onOpenRequest: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Avatar images are keyed by the user's publicUserUid, while the poster below is keyed
            // by the title's publicUid.
            MovieBoxImage(
                stableKey = watcher.publicUserUid,
                title = "تصویر ${watcher.displayName}",
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape),
                localPath = watcher.avatarImageKey,
                remoteUrl = watcher.avatarUrl
            )
            // weight(1f) gives this column whatever width the fixed 48dp avatar and 44dp poster
            // leave, so long names and titles are ellipsized rather than pushing the poster off
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = watcher.displayName,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = watcher.currentTitle.title,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // This status line depends only on hasStartedPlayback, whatever the request state.
                Text(
                    text = if (watcher.hasStartedPlayback) "در حال تماشا" else "آمادهٔ تماشای مشترک",
                    style = MaterialTheme.typography.labelSmall,
                    color = LocalMovieBoxColors.current.socialAccent
                )
            }

            MovieBoxImage(
                stableKey = watcher.currentTitle.publicUid,
                title = "پوستر ${watcher.currentTitle.title}",
                modifier = Modifier
                    .width(44.dp)
                    .height(66.dp)
                    .clip(RoundedCornerShape(10.dp)),
                localPath = watcher.currentTitle.imageKey,
                remoteUrl = watcher.currentTitle.posterUrl
            )
        }

        // Any one of these enables the button, and requestState is compared against literal
        // strings. For example, canRequest true, isAvailable false, requestState "available", no
        // paired destination and no direct join gives false.
        val canOpenAction = watcher.pairedDestination != null ||
            watcher.canJoinDirectly ||
            watcher.requestState == "pending" ||
            (watcher.canRequest && watcher.isAvailable && watcher.requestState == "available")

        OutlinedButton(
            onClick = { onOpenRequest(watcher.publicUserUid) },
            enabled = canOpenAction,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
        ) {
            // Branches are checked in priority order, so a paired destination wins over direct
            // join. The !canOpenAction branch is reached only when none of the first three hold,
            // and else only through the canRequest path.
            val buttonText = when {
                watcher.pairedDestination != null -> "ادامهٔ گفتگو"
                watcher.canJoinDirectly -> "ورود به تماشای مشترک"
                watcher.requestState == "pending" -> "درخواست ارسال شده"
                !canOpenAction -> "فعلاً در دسترس نیست"
                else -> "درخواست تماشای مشترک"
            }
            Text(buttonText)
        }

        // The reason is shown only while the button is disabled and the reason is non-null.
        if (!canOpenAction) {
            watcher.requestUnavailableReason?.let { reason ->
                Text(
                    text = reason,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
