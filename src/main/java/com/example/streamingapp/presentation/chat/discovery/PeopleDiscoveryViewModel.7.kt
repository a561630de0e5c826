/*
 * Holds the discovery screen state in one MutableStateFlow and changes it only through atomic
 * update calls, so each coroutine copies the latest state rather than a stale one. Reaction
 * toggles and replies mark the activity uid as in flight, launch a repository call in
 * viewModelScope, patch the result into state and then clear the mark. Cancellation is rethrown on
 * both paths so the scope can stop the work. Other failures become a state message or a
 * per-activity error. Playlist engagement figures are copied onto the matching public playlist.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())

    /**
     * Sends the opposite of the current liked flag. If the event has no reaction object there is
     * nothing to toggle, so it returns before marking anything in flight.
     */
    fun toggleActivityLike(scope: String, event: FollowingActivityItem) {
        val uid = event.activityUid
        val current = event.activityReaction ?: return
        // Ignore repeated taps while a reaction for this activity is in flight.
        if (uid in mutableState.value.reactingActivityUids) return
        mutableState.update { it.copy(reactingActivityUids = it.reactingActivityUids + uid) }
        viewModelScope.launch {
            try {
                val reaction = repository.reactToActivity(uid, scope, !current.liked)
                // The returned reaction replaces the reaction on every item with this uid in all
                // three activity lists, since the same activity may appear in more than one list.
                // Items with other uids are kept as they are.
                mutableState.update { state ->
                    fun List<FollowingActivityItem>.patch(): List<FollowingActivityItem> =
                        map { item ->
                            if (item.activityUid == uid) item.copy(activityReaction = reaction) else item
                        }
                    state.copy(
                        publicActivity = state.publicActivity.patch(),
                        followingActivity = state.followingActivity.patch(),
                        editorialActivity = state.editorialActivity.patch()
                    )
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: Exception) {
                mutableState.update { it.copy(message = "ثبت واکنش انجام نشد") }
            } finally {
                // Runs after success, failure and cancellation alike, so the uid is never left
                // blocking later taps.
                mutableState.update { it.copy(reactingActivityUids = it.reactingActivityUids - uid) }
            }
        }
    }

    /**
     * Trims the body and drops blank text or a second reply while one is in flight for this uid.
     * Starting a reply also clears any earlier error stored for the uid.
     */
    fun replyToDiscoveryActivity(activity: FollowingActivityItem, body: String) {
        val uid = activity.activityUid
        val cleanText = body.trim()
        if (cleanText.isEmpty() || uid in mutableState.value.replyingActivityUids) return
        mutableState.update {
            it.copy(
                replyingActivityUids = it.replyingActivityUids + uid,
                activityReplyErrors = it.activityReplyErrors - uid
            )
        }
        viewModelScope.launch {
            runCatching {
                repository.replyToDiscoveryActivity(activity, cleanText)
            }.onSuccess {
                // Bumps a per-uid acknowledgement counter, where a missing entry counts as 0 so
                // the first success stores 1, and appends the trimmed text to the uid's local
                // replies. The in-flight mark is removed in the same update.
                mutableState.update {
                    val localReplies = it.activityLocalReplies[uid].orEmpty()
                    it.copy(
                        replyingActivityUids = it.replyingActivityUids - uid,
                        activityReplyAcknowledgements = it.activityReplyAcknowledgements + (
                            uid to (it.activityReplyAcknowledgements[uid] ?: 0L) + 1L
                            ),
                        activityLocalReplies = it.activityLocalReplies + (
                            uid to (localReplies + cleanText)
                            ),
                        message = "پاسخ شما ثبت شد"
                    )
                }
                refreshDiscoveryActivities()
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Cancellation has already been rethrown, so only other failures reach here. The
                // error is stored under this uid, and the in-flight mark is removed in the same
                // update.
                mutableState.update {
                    it.copy(
                        replyingActivityUids = it.replyingActivityUids - uid,
                        activityReplyErrors = it.activityReplyErrors + (uid to "ثبت پاسخ انجام نشد")
                    )
                }
            }
        }
    }

    private fun applyPublicPlaylistEngagement(
        playlistUid: String,
        engagement: PlaylistEngagement
    ) {
        // Only playlists whose uid matches are replaced, each taking every engagement field from
        // the given engagement. Other playlists are kept unchanged, and if nothing matches, the
        // list content stays the same.
        mutableState.update { state ->
            state.copy(
                publicPlaylists = state.publicPlaylists.map { playlist ->
                    if (playlist.playlistUid == playlistUid) {
                        playlist.copy(
                            averageRating = engagement.averageRating,
                            ratingCount = engagement.ratingCount,
                            likesCount = engagement.likesCount,
                            dislikesCount = engagement.dislikesCount,
                            commentsCount = engagement.commentsCount,
                            myRating = engagement.myRating,
                            myReaction = engagement.myReaction,
                            isSaved = engagement.isSaved,
                            savesCount = engagement.savesCount,
                            viewsCount = engagement.viewsCount,
                            playsCount = engagement.playsCount
                        )
                    } else {
                        playlist
                    }
                }
            )
        }
    }
}
