/*
 * Renders the activity at a given index of items as a CinematicActivityPost. Follow, reply and
 * like state comes from the shared PeopleDiscoveryUiState, and related posts are looked up in the
 * separate activities list. Callbacks pass through unchanged, except follow and like, which are
 * wrapped with the event or scope.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.model.social.FollowingActivityItem

internal class DiscoveryActivityItem(
    private val items: List<FollowingActivityItem>,
    private val state: PeopleDiscoveryUiState,
    private val activities: List<FollowingActivityItem>,
    private val onProfile: (String) -> Unit,
    private val onPlaylist: (String) -> Unit,
    private val onTitle: (String) -> Unit,
    private val onFollow: (FollowingActivityItem) -> Unit,
    private val onReply: (FollowingActivityItem, String) -> Unit,
    private val onDelete: (FollowingActivityItem) -> Unit,
    private val onLike: (FollowingActivityItem, String) -> Unit,
    private val scope: String,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws.
        val event = items[index]
        // A per-card entry in cardFollowStatuses overrides the actor's own followStatus. The
        // actor's status is used only when the map has no key for that uid.
        val status = state.cardFollowStatuses[event.actor.userUid] ?: event.actor.followStatus
        // hasUpdatedStatus tells showActivityFollowAction whether status came from the card map rather
        // than the fallback.
        val canFollow = showActivityFollowAction(
            canFollow = event.actor.canFollow,
            viewerDiscoverable = state.socialProfile.discoverable,
            followStatus = status,
            hasUpdatedStatus = state.cardFollowStatuses.containsKey(event.actor.userUid),
            followPolicy = event.actor.followPolicy,
        )
        // Only the exact string "ACCEPTED" counts as following.
        val following = status == "ACCEPTED"
        // requestSent is taken from followingUserUids membership, independently of status.
        val requestSent = event.actor.userUid in state.followingUserUids
        // An activity with no local replies gets an empty value instead of null.
        val localReplies = state.activityLocalReplies[event.activityUid].orEmpty()
        val currentUserUid = state.socialProfile.userUid
        // Other activities that reply to this one in the same title/playlist, at most three.
        val duplicates = activities.filter { other ->
            other.activityUid != event.activityUid &&
                other.body != null &&
                other.context?.quotedBody == event.body &&
                other.context?.repliedToDisplayName == event.actor.displayName &&
                other.context?.titleUid == event.context?.titleUid &&
                other.context?.playlistUid == event.context?.playlistUid
        }.take(3)
        // Keyed on onFollow and event, so the same lambda instance survives recompositions until
        // either changes.
        val followClickHandler = remember(onFollow, event) { { onFollow(event) } }
        // This handler is not keyed on the event, because the post passes the activity in. Every
        // like is sent with this item's scope.
        val likeClickHandler = remember(onLike, scope) {
            { activity: FollowingActivityItem -> onLike(activity, scope) }
        }
        CinematicActivityPost(
            event = event,
            onProfile = onProfile,
            onPlaylist = onPlaylist,
            onTitle = onTitle,
            onFollow = followClickHandler,
            showFollow = canFollow,
            following = following,
            followBusy = requestSent,
            onReply = onReply,
            replying = event.activityUid in state.replyingActivityUids,
            replyError = state.activityReplyErrors[event.activityUid],
            localReplies = localReplies,
            threadReplies = duplicates,
            onDelete = onDelete,
            currentUserUid = currentUserUid,
            onLike = likeClickHandler,
            reactingActivityUids = state.reactingActivityUids,
        )
    }
}
