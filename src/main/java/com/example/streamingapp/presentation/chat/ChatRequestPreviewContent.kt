/*
 * Renders the preview of one incoming chat request by combining the request's own user snapshot
 * with an optional, fuller social profile and the shared friend-request UI state. Each user action
 * goes to the view model. Follow uses the requester's user uid, while accept and reject use the
 * request's own uid. When a profile is present its fields take precedence over the request's
 * fields, and profile-only details stay hidden until a profile is supplied.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * The busy parameter gates only the accept and reject buttons, while the follow button derives its
 * own busy flag from state.busy for this user's uid.
 */
@Composable
private fun ChatRequestPreviewContent(
    request: FriendRequest,
    profile: CanonicalSocialProfile?,
    state: FriendRequestsUiState,
    model: FriendRequestsViewModel,
    busy: Boolean
) {
    // The vertical scroll keeps the accept and reject row reachable when a bio and the stats push
    // the content past the available height.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "درخواست گفتگو",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium
            )
            // This icon button dismisses the preview through closePreview.
            IconButton(onClick = model::dismissPreview) { Icon(Icons.Default.Info, null) }
        }
        // The elvis falls back to the request's avatar both when no profile is loaded and when the
        // loaded profile has a null avatarUrl.
        MovieBoxImage(
            request.user.publicUid,
            "تصویر ${request.user.displayName}",
            modifier = Modifier
                .size(84.dp)
                .clip(CircleShape),
            remoteUrl = profile?.avatarUrl ?: request.user.avatarUrl,
        )
        Text(
            profile?.displayName ?: request.user.displayName,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        // The indicator shows only while no profile exists and this user's uid is in the loading
        // set, so it disappears once a profile arrives, whatever the set still holds.
        if (profile == null && request.user.publicUid in state.profileLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        when {
            // Both branches need a non-null profile, so with a null profile this when renders
            // nothing. Details appear only when access is exactly "FULL" and visibility is exactly
            // "PUBLIC", and any other combination falls through to the private label.
            profile != null && profile.access == "FULL" && profile.profileVisibility == "PUBLIC" -> {
                if (!profile.bio.isNullOrBlank()) {
                    Text(
                        profile.bio.orEmpty(),
                        maxLines = 3,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Each stat is emitted only when its count is non-null and takes weight 1f, so the
                // shown stats split the width equally. For example, two present counts get half
                // the width each. The playlist and watched counts come from state, and the
                // follower count comes from the profile.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    state.publicPlaylistCount?.let { RequestStat(it, "پلی‌لیست عمومی", Modifier.weight(1f)) }
                    state.watchedCount?.let { RequestStat(it, "عنوان دیده‌شده", Modifier.weight(1f)) }
                    profile.followersCount?.let { RequestStat(it, "دنبال‌کننده", Modifier.weight(1f)) }
                }
            }
            profile != null -> {
                Text("پروفایل خصوصی", color = LocalMovieBoxColors.current.onSurfaceVariant)
            }
        }
        RequestFollowButton(
            profile = profile,
            isBusy = request.user.publicUid in state.busy,
            onFollow = { model.follow(request.user.publicUid) }
        )
        // Any error held in state is shown here, not only one tied to this request.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            CinematicButton(
                "قبول درخواست",
                onClick = { model.accept(request.publicUid) },
                enabled = !busy,
                modifier = Modifier.weight(1f)
            )
            // This uses the same busy flag as accept, so both buttons are disabled together
            // whenever busy is true.
            OutlinedButton(
                onClick = { model.reject(request.publicUid) },
                enabled = !busy,
                modifier = Modifier.weight(1f)
            ) { Text("رد کردن") }
        }
    }
}
