/*
 * Holds the whole state of one chat conversation screen as a single immutable value. It covers
 * loading and paging flags, the draft, reply and edit targets, the movie, title and playlist
 * pickers, and the peer profile panel. Two derived properties read the playback session id from
 * the loaded details and use it to scope the playback counters kept here, so they only count for
 * the session now shown.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.GroupMemberActionState
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialWatchedTitle

/**
 * Being a data class, every update is a copy with changed fields. The defaults give the first
 * frame: loading is on and no details are loaded yet.
 */
data class ChatConversationUiState(
    val isLoading: Boolean = true,
    val exitToChatList: Boolean = false,
    val isLoadingOlderMessages: Boolean = false,
    val olderMessagesError: String? = null,
    val blockedByName: String? = null,
    val pendingPlaybackCommands: Map<String, Int> = emptyMap(),
    val lastPlaybackResponseElapsedMs: Long = 0L,
    val playbackResponseSessionUid: String = "",
    val details: ChatDetails? = null,
    val draftMessage: String = "",
    val infoMessage: String? = null,
    val errorMessage: String? = null,
    val mediaError: String? = null,
    val optimisticText: String = "",
    val blockedNoticeDismissed: Boolean = false,
    val typingUsers: Map<String, String> = emptyMap(),
    val pendingConfirmation: String? = null,
    val isLoadingInfo: Boolean = false,
    val followers: List<CanonicalSocialProfile> = emptyList(),
    val following: List<CanonicalSocialProfile> = emptyList(),
    val mutualFollowers: List<CanonicalSocialProfile> = emptyList(),
    val currentPage: ChatConversationPage = ChatConversationPage.CONVERSATION,
    val selectedInfoTab: ChatInfoTab = ChatInfoTab.TO_WATCH,
    val isRecordingVoice: Boolean = false,
    val recordingDurationMs: Long = 0L,
    val isProfileImageOpen: Boolean = false,
    val memberActions: List<GroupMemberActionState> = emptyList(),
    val selectedMessage: ChatMessage? = null,
    val replyToMessage: ChatMessage? = null,
    val editingMessage: ChatMessage? = null,
    val moviePickerOpen: Boolean = false,
    val movieQuery: String = "",
    val movieResults: List<Movie> = emptyList(),
    val movieSearchLoading: Boolean = false,
    val titlePicker: ChatTitlePickerState = ChatTitlePickerState(),
    val playlistPickerOpen: Boolean = false,
    val playlistPickerLoading: Boolean = false,
    val playlistSharing: Boolean = false,
    val shareablePlaylists: List<SocialPlaylistSummary> = emptyList(),
    val sharedPlaylistPreviews: Map<String, SocialPlaylistSummary> = emptyMap(),
    // Peer profile
    val peerProfile: CanonicalSocialProfile? = null,
    val peerPlaylists: List<SocialPlaylistSummary> = emptyList(),
    val peerWatchHistory: List<SocialWatchedTitle> = emptyList(),
    val peerActivity: List<SocialReviewFeedItem> = emptyList(),
    val isPeerProfileLoading: Boolean = false
) {
    // Looks up the pending count keyed by the current session id. A missing id or missing entry
    // becomes 0, and the elvis binds before the comparison. For example, {"s1" to 2} with session
    // "s1" gives true, while no playback state gives 0 > 0, which is false.
    val isPlaybackCommandPending: Boolean
        get() = details?.playbackState?.sessionPublicUid
            ?.let { pendingPlaybackCommands[it] ?: 0 } ?: 0 > 0

    // Reports the stored elapsed time only while it belongs to the session now shown, so a value
    // left from an earlier session reads as 0.
    val activePlaybackResponseElapsedMs: Long
        get() = if (details?.playbackState?.sessionPublicUid == playbackResponseSessionUid) {
            lastPlaybackResponseElapsedMs
        } else {
            0L
        }
}
