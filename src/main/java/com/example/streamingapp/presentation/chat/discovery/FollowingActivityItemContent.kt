/*
 * Renders one row of the following-activity lazy list as a rounded, translucent card with a
 * minimum height of 108 dp. Tapping the card writes its item into the shared detail state, while
 * profile taps inside the card go through onProfile.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.presentation.performance.MotionPolicy
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Box
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.FollowingActivityItem

internal class FollowingActivityItemContent(
    private val items: List<FollowingActivityItem>,
    private val detail: MutableState<FollowingActivityItem?>,
    private val onProfile: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must be within items, or the lookup throws.
        val item = items[index]
        // Tapping the card stores the item in detail rather than calling back, so any composable
        // reading that state picks up the selection.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 108.dp)
                .clickable { detail.value = item },
            shape = RoundedCornerShape(16.dp),
            color = ActivitySurface.copy(alpha = 0.7f),
            border = BorderStroke(0.5.dp, Color(0xFF20283B)),
            content = { FollowingActivityItemCard(item = item, onProfile = onProfile) },
        )
    }
}

/*
 * Builds the per-index renderer for a lazy list of following-activity entries. The returned lambda
 * picks the entry by index, wraps it in item animation only when the motion policy allows it, and
 * feeds the card that entry's reply state from the shared UI state, keyed by its activity uid.
 */
/**
 * The factory itself is not composable; only the returned lambda is. It reads items[index]
 * directly, so the index must lie within the list.
 */
fun FollowingActivityItemContent(
    items: List<FollowingActivityItem>,
    motion: MotionPolicy,
    state: PeopleDiscoveryUiState,
    onReply: (String, String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    onSavePlaylist: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    Box(
        modifier = (if (motion.motionEnabled) Modifier.animateItem(
            fadeInSpec = tween(durationMillis = 180),
            placementSpec = tween(durationMillis = 180),
            fadeOutSpec = tween(durationMillis = 120)
        ) else Modifier),
        contentAlignment = Alignment.TopStart
    ) {
        // An activity uid with no recorded state gets no error, is not replying, and has an
        // acknowledgement count of 0.
        FollowingActivityCard(
            activity = item,
            playlists = state.publicPlaylists,
            isReplying = item.activityUid in state.replyingActivityUids,
            replyError = state.activityReplyErrors[item.activityUid],
            onReply = onReply,
            onProfile = onOpenProfile,
            onPlaylist = onOpenPlaylist,
            onTitle = onOpenTitle,
            onReview = onOpenReview,
            replyAcknowledgement = state.activityReplyAcknowledgements[item.activityUid] ?: 0L,
            onSavePlaylist = onSavePlaylist
        )
    }
}
