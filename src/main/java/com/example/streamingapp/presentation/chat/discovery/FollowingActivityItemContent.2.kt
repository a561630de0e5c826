/*
 * Builds the per-index renderer for a lazy list of following-activity entries. The returned lambda
 * picks the entry by index, wraps it in item animation only when the motion policy allows it, and
 * feeds the card that entry's reply state from the shared UI state, keyed by its activity uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.presentation.performance.MotionPolicy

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
            item = item,
            publicPlaylists = state.publicPlaylists,
            isReplying = item.activityUid in state.replyingActivityUids,
            errorMessage = state.activityReplyErrors[item.activityUid],
            onReply = onReply,
            onOpenProfile = onOpenProfile,
            onOpenPlaylist = onOpenPlaylist,
            onOpenTitle = onOpenTitle,
            onOpenReview = onOpenReview,
            acknowledgementCount = state.activityReplyAcknowledgements[item.activityUid] ?: 0L,
            onSavePlaylist = onSavePlaylist
        )
    }
}
