/*
 * Holds the UI state of one chat conversation and coordinates loading, restored unsent messages
 * and background syncing. A single MutableStateFlow is the only writable state: it is exposed
 * read-only as state, and it is also handed to the playlist-sharing and title-picker helpers,
 * which update it from viewModelScope. On creation the model reads saved pending deliveries,
 * restores the latest text draft and voice message into its fields, then calls refresh. Realtime
 * syncing must be started and stopped explicitly by the caller; while it runs, invalidation events
 * and a fixed poll both call syncConversation under one mutex.
 */
package com.example.streamingapp.presentation.chat

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.data.chat.ChatPendingDeliveryStore
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatConversationViewModel(
    private val chatPublicUid: String,
    private val repository: ChatRepository,
    private val movieRepository: MovieRepository? = null,
    private val peopleRepository: PeopleDiscoveryRepository? = null,
    private val monotonicMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val pendingStore: ChatPendingDeliveryStore? = null,
) : ViewModel() {
    private val mutableState =
        MutableStateFlow(
            ChatConversationUiState(),
        )
    val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()
    // Passed to titlePicker, so playback changes made there share one lock with any playback
    // change made under this mutex here.
    private val playbackMutationMutex = Mutex()
    private val playlistSharing = ChatPlaylistSharing(chatPublicUid, repository, peopleRepository, mutableState, viewModelScope)
    private val titlePicker = ChatTitlePicker(chatPublicUid, repository, movieRepository, mutableState, viewModelScope, playbackMutationMutex)
    // Makes syncs triggered by invalidation events and syncs triggered by the poll run one at a
    // time, never overlapping.
    private val conversationSyncMutex = Mutex()
    private var restoringPlayback = false
    private var detailRefreshJob: Job? = null
    private var preparationReadyJob: Job? = null
    // Maps a voice recording URI to the client uid it was saved under, so a restored recording
    // keeps its earlier delivery id.
    private val pendingVoiceUids = mutableMapOf<String, String>()
    internal val activeVoiceUids = mutableSetOf<String>()
    // Holds the restored voice URI paired with its duration in milliseconds.
    private var failedVoice: Pair<String, Long>? = null
    private var leaving = false
    private var realtimeEventsJob: Job? = null
    private var realtimeSyncJob: Job? = null
    private var pendingReplayJob: Job? = null
    internal var pendingReplayBackoffMs = 2_000L
    internal var pendingReplayAfterMs = 0L
    private var threadVisible = true
    private var composerRevision = 0L
    private var movieSearchJob: Job? = null
    internal var movieSearchRevision = 0L
    internal var peerInfoJob: Job? = null
    internal var peerInfoRevision = 0L

    internal var sendingDraft = false
    private var pendingTextUid: String? = null
    private var pendingTextSignature: String? = null
    private var pendingTextReplyUid: String? = null

    init {
        // Restore the newest unsent text and voice deliveries saved before the screen was left.
        val pending = runCatching { pendingStore?.list(chatPublicUid) }
        // When the store read throws, only the message is set; deliveries below is null, so
        // nothing is restored, but refresh still runs.
        if (pending.exceptionOrNull() != null) {
            mutableState.update {
                it.copy(
                    actionMessage = "\u062e\u0648\u0627\u0646\u062f\u0646 \u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647\u200c\u0634\u062f\u0647 \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f\u061b \u0627\u0631\u0633\u0627\u0644 \u062a\u0627\u0632\u0647 \u0645\u062a\u0648\u0642\u0641 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                )
            }
        }
        val deliveries = pending.getOrNull()
        if (deliveries != null) {
            // lastOrNull keeps only the newest match, so if two text entries are saved, the later
            // one fills the draft and the earlier one is ignored. For content "hi" with no reply,
            // the signature is "hi" plus NUL plus an empty string.
            deliveries.lastOrNull { it.kind == "text" && !it.content.isNullOrBlank() }?.let { delivery ->
                pendingTextUid = delivery.clientUid
                // Content and reply uid joined by a NUL character.
                pendingTextSignature = delivery.content + "\u0000" + delivery.replyUid.orEmpty()
                pendingTextReplyUid = delivery.replyUid
                mutableState.update {
                    it.copy(
                        draft = delivery.content.orEmpty(),
                        actionMessage = "\u067e\u06cc\u0627\u0645 \u0627\u0631\u0633\u0627\u0644\u200c\u0646\u0634\u062f\u0647 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u062f\u0648\u0628\u0627\u0631\u0647 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f.",
                    )
                }
            }
            // The filter already requires voiceUri and durationMs to be non-null, which the two !!
            // operators below depend on.
            deliveries.lastOrNull { it.kind == "voice" && it.voiceUri != null && it.durationMs != null }?.let { delivery ->
                pendingVoiceUids[delivery.voiceUri!!] = delivery.clientUid
                failedVoice = delivery.voiceUri to delivery.durationMs!!
                mutableState.update {
                    it.copy(
                        actionMessage = "\u067e\u06cc\u0627\u0645 \u0635\u0648\u062a\u06cc \u0627\u0631\u0633\u0627\u0644\u200c\u0646\u0634\u062f\u0647 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f.",
                    )
                }
            }
        }
        // Runs after the restored values are written, so the first refresh starts with those
        // values already in state.
        refresh()
    }

    fun startRealtimeSync() {
        // Only the poll job is checked, because start and stop always set and clear the events job
        // and the poll job together.
        if (realtimeSyncJob?.isActive == true) return
        realtimeEventsJob = viewModelScope.launch {
            repository.observeInvalidations(chatPublicUid).collect {
                // Each invalidation emitted by the repository causes one locked sync. When a poll
                // sync holds the lock, the event waits instead of being dropped.
                conversationSyncMutex.withLock { syncConversation() }
            }
        }
        realtimeSyncJob = viewModelScope.launch {
            while (isActive) {
                // Polls about every 1.5 seconds until the job is cancelled, independent of any
                // invalidation events.
                delay(1_500L)
                conversationSyncMutex.withLock { syncConversation() }
            }
        }
    }

    fun stopRealtimeSync() {
        // Also cancels and clears the pending replay job, and nulls all three fields, so a later
        // startRealtimeSync passes its guard and launches fresh jobs.
        realtimeSyncJob?.cancel()
        realtimeEventsJob?.cancel()
        pendingReplayJob?.cancel()
        pendingReplayJob = null
        realtimeEventsJob = null
        realtimeSyncJob = null
    }

    fun selectChatTitle(uid: String) {
        titlePicker.select(uid)
    }
    fun closeTitlePicker() {
        titlePicker.close()
    }
    fun playPickerTitle(episodeUid: String? = null) {
        titlePicker.play(episodeUid)
    }

    // Stamps the current monotonic time onto the state. peerSessionUid becomes an empty string
    // when playbackState or its session uid is null.
    private fun ChatConversationUiState.withPlaybackResponse(details: ChatDetails): ChatConversationUiState =
        copy(
            authoritativeNowMs = monotonicMs(),
            peerSessionUid = details.playbackState?.sessionPublicUid.orEmpty(),
        )

}
