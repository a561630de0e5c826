/*
 * Keeps the discovery screen's UI state in one state flow and turns user actions on public
 * playlists and followed activity into repository calls on the view model's scope. Rating,
 * reacting to and save-toggling a playlist all follow one pattern. On success, the returned
 * engagement goes to applyPublicPlaylistEngagement. On failure, a fixed message is written to the
 * state's error field. Replying to an activity also tracks per-activity in-flight and error
 * entries and a success counter, then calls refreshFollowingActivity.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {
    /**
     * Every change goes through update, which applies each copy against the latest value, so
     * coroutines that finish close together do not overwrite each other's fields.
     */
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())

    fun ratePublicPlaylist(playlistUid: String, rating: Int) {
        viewModelScope.launch {
            // runCatching turns any repository exception into a failure. The rating is passed on
            // unchecked, so any range rule is left to the repository.
            runCatching { repository.ratePlaylist(playlistUid, rating) }
                .onSuccess { engagement ->
                    applyPublicPlaylistEngagement(playlistUid, engagement)
                }
                .onFailure { throwable ->
                    mutableState.update {
                        it.copy(
                            error = throwable.persianUserError("ثبت امتیاز پلی\u200cلیست انجام نشد")
                        )
                    }
                }
        }
    }

    fun reactToPublicPlaylist(
        playlistUid: String,
        reaction: String
    ) {
        viewModelScope.launch {
            runCatching {
                repository.reactToPlaylist(playlistUid, reaction)
            }
                .onSuccess { engagement ->
                    applyPublicPlaylistEngagement(playlistUid, engagement)
                }
                .onFailure { throwable ->
                    mutableState.update {
                        it.copy(
                            error = throwable.persianUserError(
                                "ثبت واکنش پلی\u200cلیست انجام نشد"
                            )
                        )
                    }
                }
        }
    }

    fun togglePublicPlaylistSave(playlistUid: String) {
        viewModelScope.launch {
            runCatching { repository.togglePlaylistSave(playlistUid) }
                .onSuccess { engagement ->
                    applyPublicPlaylistEngagement(playlistUid, engagement)
                }
                .onFailure { throwable ->
                    mutableState.update {
                        it.copy(
                            error = throwable.persianUserError("ذخیره\u0654 پلی\u200cلیست انجام نشد")
                        )
                    }
                }
        }
    }

    fun replyToFollowingActivity(
        activityUid: String,
        body: String
    ) {
        val normalizedBody = body.trim()
        // A blank or whitespace-only body is ignored, as is an activity that already has a reply
        // in flight, so a repeated tap sends only one request.
        if (normalizedBody.isEmpty() || mutableState.value.replyingActivityUids.contains(activityUid)) return
        // The activity is marked busy and its old error is cleared synchronously, before launch,
        // so the guard above sees the change at once.
        mutableState.update {
            it.copy(
                replyingActivityUids = it.replyingActivityUids + activityUid,
                activityReplyErrors = it.activityReplyErrors - activityUid
            )
        }
        viewModelScope.launch {
            runCatching { repository.replyToFollowingActivity(activityUid, normalizedBody) }
                .onSuccess {
                    mutableState.update {
                        // Counts successful replies per activity: a missing entry becomes 1 and
                        // the next success makes it 2, so each success gives that key a new value
                        // even when the notice text is the same.
                        it.copy(
                            replyingActivityUids = it.replyingActivityUids - activityUid,
                            activityReplyAcknowledgements = it.activityReplyAcknowledgements +
                                (activityUid to ((it.activityReplyAcknowledgements[activityUid] ?: 0L) + 1L)),
                            activityNotice = "پاسخ شما ثبت شد"
                        )
                    }
                    // Runs after the state update, so the busy flag is already cleared when the
                    // refresh starts.
                    refreshFollowingActivity()
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    mutableState.update {
                        it.copy(
                            replyingActivityUids = it.replyingActivityUids - activityUid,
                            activityReplyErrors = it.activityReplyErrors + (
                                activityUid to "ثبت پاسخ انجام نشد"
                                )
                        )
                    }
                }
        }
    }
}
