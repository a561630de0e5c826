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
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.chat.ChatPendingDelivery
import com.example.streamingapp.data.chat.ChatPendingDeliveryStore
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.SeriesEpisode
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.model.chat.ChatAccessRevoked
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class ChatConversationViewModel(
    internal val chatPublicUid: String,
    internal val repository: ChatRepository,
    internal val movieRepository: MovieRepository? = null,
    private val peopleRepository: PeopleDiscoveryRepository? = null,
    internal val monotonicMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val pendingStore: ChatPendingDeliveryStore? = null,
) : ViewModel() {
    internal val mutableState =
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
    internal val conversationSyncMutex = Mutex()
    private var restoringPlayback = false
    private var detailRefreshJob: Job? = null
    private var preparationReadyJob: Job? = null
    // Maps a voice recording URI to the client uid it was saved under, so a restored recording
    // keeps its earlier delivery id.
    private val pendingVoiceUids = mutableMapOf<String, String>()
    internal val activeVoiceUids = mutableSetOf<String>()
    // Holds the restored voice URI paired with its duration in milliseconds.
    private var failedVoice: Pair<String, Long>? = null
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
                    infoMessage = "\u062e\u0648\u0627\u0646\u062f\u0646 \u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647\u200c\u0634\u062f\u0647 \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f\u061b \u0627\u0631\u0633\u0627\u0644 \u062a\u0627\u0632\u0647 \u0645\u062a\u0648\u0642\u0641 \u0645\u06cc\u200c\u0634\u0648\u062f.",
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
                        draftMessage = delivery.content.orEmpty(),
                        infoMessage = "\u067e\u06cc\u0627\u0645 \u0627\u0631\u0633\u0627\u0644\u200c\u0646\u0634\u062f\u0647 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u062f\u0648\u0628\u0627\u0631\u0647 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f.",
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
                        infoMessage = "\u067e\u06cc\u0627\u0645 \u0635\u0648\u062a\u06cc \u0627\u0631\u0633\u0627\u0644\u200c\u0646\u0634\u062f\u0647 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f.",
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
            lastPlaybackResponseElapsedMs = monotonicMs(),
            playbackResponseSessionUid = details.playbackState?.sessionPublicUid.orEmpty(),
        )

    /*
     * Holds the UI state of one chat conversation and sends replies and read receipts for it through
     * the repository. All reads and writes go through mutableState, whose details hold the message
     * list and the summary, and state only exposes it read-only. A chat is marked read in two ways:
     * automatically when the thread becomes visible on the conversation page, and explicitly during
     * playback for one incoming message. Both paths compare the last message uid from before the
     * network call with the one after it, and clear the unread count only when no newer message
     * arrived in between.
     */
    fun setThreadVisible(visible: Boolean) {
        // Repeated calls with the same value do nothing, so a read request is launched only on a
        // change from hidden to visible.
        if (threadVisible == visible) return
        threadVisible = visible
        if (visible) viewModelScope.launch { acknowledgeVisibleThread() }
    }

    suspend fun replyDuringPlayback(
        messageUid: String,
        body: String,
    ): Boolean {
        // Blank bodies and uids that are not valid playback targets return false without any
        // network call.
        if (body.isBlank()) return false
        playbackMessageTarget(messageUid) ?: return false
        return try {
            val reply =
                repository.sendTextMessage(
                    chatPublicUid = chatPublicUid,
                    content = body.trim(),
                    replyToMessagePublicUid = messageUid,
                )
            mutableState.update { state ->
                state.copy(
                    details =
                        state.details?.let { details ->
                            val messages = details.messages.filterNot { it.publicUid == reply.publicUid } + reply
                            details.copy(
                                summary =
                                    details.summary.copy(
                                        lastMessagePreview = reply.content,
                                        lastActivityAt = reply.createdAt,
                                    ),
                                messages = messages,
                            )
                        },
                    errorMessage = null,
                )
            }
            true
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            mutableState.update { state ->
                state.copy(
                    errorMessage = "\u0627\u0631\u0633\u0627\u0644 \u067e\u0627\u0633\u062e \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                )
            }
            false
        }
    }

    suspend fun readDuringPlayback(messageUid: String): Boolean {
        playbackMessageTarget(messageUid) ?: return false
        // This snapshot is taken before the request so the later comparison can tell whether
        // messages arrived while it was in flight.
        val openedDetails = mutableState.value.details ?: return false
        return try {
            repository.markChatAsRead(chatPublicUid)
            mutableState.update { state ->
                val currentDetails = state.details
                val latestCurrentUid = currentDetails?.messages?.lastOrNull()?.publicUid
                // Suppose the snapshot ended with m5 and m6 arrived during the request. The latest
                // uid m6 differs from m5, so the state is returned unchanged and the unread count
                // stays as it is.
                if (latestCurrentUid == openedDetails.messages.lastOrNull()?.publicUid) {
                    state.copy(
                        details =
                            currentDetails?.copy(
                                summary = currentDetails.summary.copy(unreadCount = 0),
                            ),
                    )
                } else {
                    state
                }
            }
            true
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            mutableState.update { state ->
                state.copy(
                    errorMessage = "\u062e\u0648\u0627\u0646\u062f\u0646 \u067e\u06cc\u0627\u0645 \u062b\u0628\u062a \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                )
            }
            false
        }
    }

    /**
     * Returns null, which callers treat as a rejection, if details are not loaded or the chat is
     * blocked, banned or closed. Otherwise it returns the first message with this uid that belongs
     * to this chat, is not the user's own message and is not a system message.
     */
    private fun playbackMessageTarget(uid: String): ChatMessage? {
        val details = mutableState.value.details ?: return null
        if (details.blocked || details.chatBanned || details.summary.isClosed) return null
        return details.messages.firstOrNull { message ->
            message.publicUid == uid &&
                message.chatPublicUid == chatPublicUid &&
                !message.isMine &&
                message.type != ChatMessageType.SYSTEM
        }
    }

    private suspend fun acknowledgeVisibleThread() {
        // A distinct snapshot prevents bulk-marking messages that arrive while
        // the read request is in flight or after the conversation is hidden.
        val openedDetails = mutableState.value.details ?: return
        // Marks the chat read only while the thread is visible and the conversation page is
        // showing.
        if (!threadVisible || mutableState.value.currentPage != ChatConversationPage.CONVERSATION) {
            return
        }
        runCatching { repository.markChatAsRead(chatPublicUid) }
            .onSuccess {
                mutableState.update { state ->
                    if (!threadVisible) return@update state
                    val currentDetails = state.details
                    val latestCurrentUid = currentDetails?.messages?.lastOrNull()?.publicUid
                    if (latestCurrentUid != openedDetails.messages.lastOrNull()?.publicUid) {
                        return@update state
                    }
                    state.copy(
                        details =
                            currentDetails?.copy(
                                summary = currentDetails.summary.copy(unreadCount = 0),
                            ),
                    )
                }
            }.onFailure { if (it is CancellationException) throw it }
    }

    /*
     * Drives one chat conversation screen, keyed by the "chatId" navigation argument, and exposes a
     * single ChatConversationUiState flow that every operation rewrites through atomic update calls.
     * refresh loads the conversation details, then acknowledges the thread, refreshes playlist
     * previews and replays pending sends. loadOlderMessages pages backwards through history with a
     * cursor, leave exits a direct chat, and updateDraft tracks the composer text. Failures are first
     * offered to handleAccessRevoked and otherwise become a user-facing error message, while coroutine
     * cancellation is always rethrown so it never shows as an error.
     */
    /**
     * Keeps leave from running twice; it is reset only when the leave request fails.
     */
    private var isLeaving = false

    fun refresh() {
        // Cancelling the previous load leaves only the newest refresh able to write details, so an
        // older response cannot overwrite a newer one.
        detailRefreshJob?.cancel()
        detailRefreshJob = viewModelScope.launch {
            mutableState.update {
                // The spinner shows only on the first load; details already held stay visible
                // during later refreshes.
                it.copy(isLoading = it.details == null, errorMessage = null)
            }
            runCatching {
                // ensureActive makes a refresh that was cancelled while the network call ran end
                // with cancellation instead of applying stale details.
                repository.getChatDetails(chatPublicUid).also { currentCoroutineContext().ensureActive() }
            }
                .onSuccess { details ->
                    mutableState.update {
                        val retainedDetails = withRetainedMessageHistory(details, it.details)
                        it.copy(isLoading = false, details = retainedDetails, errorMessage = null)
                            .withPlaybackResponse(details)
                    }
                    // These follow-up steps run only after the new details are in the state.
                    acknowledgeVisibleThread()
                    playlistSharing.refreshPreviews()
                    replayPendingIfConnected()
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    if (handleAccessRevoked(error)) return@onFailure
                    // For example, a 403 counts as revoked access and clears the held details,
                    // while a 500 or a network error keeps the old details and only sets the
                    // message.
                    val revokedAccess = (error as? HttpException)?.code() in setOf(401, 403, 404)
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            details = if (revokedAccess) null else it.details,
                            errorMessage = error.persianUserError("این گفتگو در دسترس نیست.")
                        )
                    }
                }
        }
    }

    fun loadOlderMessages() {
        val currentState = mutableState.value
        val details = currentState.details ?: return
        // A null cursor means there are no older pages, so the call does nothing.
        val cursor = details.messageCursor ?: return
        // Skips while a full load or another page load is running, or once the screen is exiting
        // or blocked, so at most one page request is in flight.
        if (currentState.isLoading || currentState.isLoadingOlderMessages || currentState.exitToChatList || currentState.blockedByName != null) return

        mutableState.update { it.copy(isLoadingOlderMessages = true, olderMessagesError = null) }
        viewModelScope.launch {
            try {
                val page = repository.getOlderMessages(chatPublicUid, cursor)
                // A cursor equal to the one sent would fetch the same page again, so it is treated
                // as a failure and reported through olderMessagesError.
                if (page.nextCursor == cursor) {
                    throw IllegalStateException("Chat message cursor did not advance")
                }
                mutableState.update { state ->
                    val loadedDetails = state.details ?: return@update state
                    if (
                        state.exitToChatList ||
                        state.blockedByName != null ||
                        loadedDetails.messageCursor != cursor
                    ) return@update state
                    state.copy(
                        details = loadedDetails.copy(
                            messages = mergeChatMessages(page.messages, loadedDetails.messages),
                            messageCursor = page.nextCursor
                        )
                    )
                }
                playlistSharing.refreshPreviews()
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                if (!handleAccessRevoked(error)) {
                    mutableState.update {
                        it.copy(
                            olderMessagesError = error.persianUserError("پیام‌های قبلی دریافت نشد؛ دوباره تلاش کنید")
                        )
                    }
                }
            } finally {
                // Runs on success, failure and cancellation, so the loading flag never sticks.
                mutableState.update { it.copy(isLoadingOlderMessages = false) }
            }
        }
    }

    fun leave(onComplete: () -> Unit) {
        if (isLeaving) return
        isLeaving = true
        val details = mutableState.value.details
        // Null details count as not direct.
        val isDirectChat = details?.summary?.type == ChatType.DIRECT
        val syncGroupActive = mutableState.value.details?.playbackState?.let { !it.isClosed } == true
        // Non-direct chats, missing details and chats with an open playback state skip the server
        // calls and complete at once.
        if (!isDirectChat || syncGroupActive) {
            onComplete()
            return
        }
        viewModelScope.launch {
            try {
                // The steps run in order, and the first one to throw skips the rest and
                // onComplete.
                repository.discardDirectChatIfEmpty(chatPublicUid)
                repository.cancelMessageSends(chatPublicUid)
                repository.clearConversationCache(chatPublicUid)
            } catch (error: Exception) {
                // Clearing the flag lets the user retry after a failed leave.
                isLeaving = false
                if (!handleAccessRevoked(error)) {
                    mutableState.update {
                        it.copy(errorMessage = error.persianUserError("ترک گفتگو انجام نشد"))
                    }
                }
                return@launch
            }
            onComplete()
        }
    }

    fun updateDraft(value: String) {
        // Only changed text discards pending text; setting the same value keeps it.
        if (value != mutableState.value.draftMessage) {
            discardPendingText()
        }
        composerRevision += 1
        mutableState.update { it.copy(draftMessage = value) }
    }

    /*
     * Drives one chat conversation's composer: it exposes UI state as a StateFlow, sends new text or
     * edits through the repository, and tracks message selection plus reply and edit context. A new
     * text send is first persisted to the optional pending store under a client message UID, and that
     * UID is reused when the same text and reply target are sent again. Success removes the stored
     * entry and merges the returned message into the list. The synchronous entry points and the
     * launched coroutine share composerRevision and sendingDraft: the first decides whether a finished
     * send may clear the composer, the second blocks overlapping sends.
     */
    /** Sends the composer draft, or submits it as an edit of the message being edited. */
    fun sendDraft() {
        val current = mutableState.value
        val details = current.details ?: return
        // Each guard returns silently: no details loaded, composing not allowed, text not allowed,
        // a blank trimmed draft, or a send already running.
        if (!canComposeChat(details)) return
        if (!chatAllowsText(details)) return
        val text = current.draftMessage.trim()
        if (text.isBlank()) return
        if (sendingDraft) return
        val replyTo = current.replyToMessage
        val editingMessage = current.editingMessage
        // Falls back to the reply target recorded by an earlier unfinished send, so a retry keeps
        // its original target after the reply context is gone.
        val replyToUid = replyTo?.publicUid ?: pendingTextReplyUid
        val signature = "$text\u0000${replyToUid.orEmpty()}"
        // A retry of the same signature reuses the stored UID; any change to text or reply target
        // produces a fresh random UUID.
        val clientMessageUid = pendingTextUid
            ?.takeIf { pendingTextSignature == signature }
            ?: UUID.randomUUID().toString()
        // Only new sends are persisted; edits go straight to the repository without a pending
        // record.
        if (editingMessage == null) {
            try {
                pendingStore?.put(
                    ChatPendingDelivery(
                        chatUid = chatPublicUid,
                        clientUid = clientMessageUid,
                        kind = "text",
                        content = text,
                        replyUid = replyToUid,
                    ),
                )
            } catch (e: Exception) {
                mutableState.update {
                    it.copy(
                        errorMessage = "ذخیرهٔ امن پیام انجام نشد؛ ارسال متوقف شد.",
                    )
                }
                // A failed persist stops the send before any network call, and the previous
                // pending identity stays as it was.
                return
            }
        }
        // The identity is recorded before launching, so if the request fails, the next sendDraft
        // with the same signature reuses this UID.
        pendingTextSignature = signature
        pendingTextUid = clientMessageUid
        pendingTextReplyUid = replyToUid
        // The captured revision is later compared with composerRevision; replyToSelected and
        // editSelected bump it while the request is in flight.
        val revision = composerRevision
        // Set here and reset at the end of the coroutine, so a second sendDraft during the request
        // returns early.
        sendingDraft = true
        viewModelScope.launch {
            val result = runCatching {
                if (editingMessage != null) {
                    repository.editTextMessage(
                        chatPublicUid = chatPublicUid,
                        messagePublicUid = editingMessage.publicUid,
                        content = text,
                    )
                } else {
                    repository.sendTextMessage(
                        chatPublicUid = chatPublicUid,
                        content = text,
                        replyToMessagePublicUid = replyToUid,
                        clientMessageUid = clientMessageUid,
                    )
                }
            }
            result.onSuccess { savedMessage ->
                if (editingMessage == null) runCatching { pendingStore?.remove(clientMessageUid) }
                pendingTextUid = null
                pendingTextSignature = null
                pendingTextReplyUid = null
                // Apply the message returned by the server to the local state right away.
                // The composer is only cleared if its context has not changed since the send started.
                mutableState.update { latest ->
                    val latestDetails = latest.details
                    // Example: a send starts at revision 3 and the user picks a reply target,
                    // bumping it to 4; the mismatch leaves the new draft and context untouched.
                    val clearComposer = revision == composerRevision
                    latest.copy(
                        draftMessage = if (clearComposer) "" else latest.draftMessage,
                        replyToMessage = if (clearComposer) null else latest.replyToMessage,
                        editingMessage = if (clearComposer) null else latest.editingMessage,
                        errorMessage = null,
                        selectedMessage = null,
                        details =
                            latestDetails?.copy(
                                summary =
                                    latestDetails.summary.copy(
                                        lastMessagePreview = text,
                                        lastActivityAt = savedMessage.createdAt,
                                    ),
                                messages =
                                    if (editingMessage == null) {
                                        // A new message is merged into the list, while an edit
                                        // replaces the entry whose publicUid matches the returned
                                        // message.
                                        mergeChatMessages(latestDetails.messages, listOf(savedMessage))
                                    } else {
                                        latestDetails.messages.map { message ->
                                            if (message.publicUid == savedMessage.publicUid) savedMessage else message
                                        }
                                    },
                            ),
                    )
                }
            }
            result.onFailure { sendError ->
                if (sendError is CancellationException) throw sendError
                // Non-HTTP failures give a null code and fall through to the generic retry
                // message.
                val errorCode = (sendError as? HttpException)?.code()
                val userMessage = when {
                    errorCode == 429 -> "تعداد پیام‌ها زیاد است؛ کمی صبر کنید و دوباره بفرستید."
                    errorCode == 422 -> "متن پیام معتبر نیست؛ آن را اصلاح کنید."
                    errorCode == 409 -> "وضعیت این پیام تغییر کرده است؛ گفتگو را تازه‌سازی کنید."
                    errorCode == 410 -> "این نوع ارسال در نسخهٔ فعلی پشتیبانی نمی‌شود."
                    errorCode == 403 || errorCode == 404 -> "اجازهٔ ارسال پیام در این گفتگو وجود ندارد."
                    else -> "ارسال پیام ناموفق بود؛ دوباره تلاش کنید"
                }
                mutableState.update { it.copy(errorMessage = userMessage) }
            }
            // Runs after either outcome, reopening the composer for the next send.
            sendingDraft = false
        }
    }

    /** Selects a message for the per-message actions dialog. */
    fun selectMessage(message: ChatMessage) {
        mutableState.update { it.copy(selectedMessage = message) }
    }

    /** Dismisses the per-message actions dialog without taking any action. */
    fun dismissMessageActions() {
        mutableState.update { it.copy(selectedMessage = null) }
    }

    /** Drops the saved pending text delivery and forgets its send identity. */
    private fun discardPendingText() {
        // The stored delivery is removed before its UID is forgotten; after these assignments it
        // could no longer be found.
        pendingTextUid?.let { uid -> pendingStore?.remove(uid) }
        pendingTextUid = null
        pendingTextSignature = null
        pendingTextReplyUid = null
    }

    /** Converts the selected message into reply context and closes the actions dialog. */
    fun replyToSelected() {
        discardPendingText()
        // Changing the context invalidates the revision captured by any in-flight send.
        composerRevision += 1
        mutableState.update { current ->
            current.copy(
                replyToMessage = current.selectedMessage,
                editingMessage = null,
                selectedMessage = null,
            )
        }
    }

    /**
     * Enters edit mode for the selected message and pre-fills the draft with
     * its current body. Only applies to the viewer's own plain text messages
     * that carry no shared content or playlist link; otherwise the selection
     * is just cleared.
     */
    fun editSelected() {
        discardPendingText()
        composerRevision += 1
        mutableState.update { current ->
            val sel = current.selectedMessage
            // Editing is limited to the viewer's own plain TEXT messages with no shared content
            // and no playlist UID in the body.
            val eligible = sel != null &&
                sel.isMine &&
                sel.type == ChatMessageType.TEXT &&
                sel.sharedContent == null &&
                chatPlaylistUid(sel.content) == null
            if (!eligible) {
                current.copy(selectedMessage = null)
            } else {
                current.copy(
                    editingMessage = sel,
                    replyToMessage = null,
                    draftMessage = sel.content,
                    selectedMessage = null,
                )
            }
        }
    }

    /*
     * Backs a single chat conversation screen by holding one `ChatConversationUiState` flow that every
     * action reads and rewrites with copies. Actions launch coroutines on `viewModelScope` that call
     * `ChatRepository` (and optional movie, playlist and profile repositories), then fold the result
     * or a user-facing failure message into that state. Playlist sharing is handed to a helper that
     * writes into the same state flow. Movie search and peer-info loading keep a job plus a revision
     * counter, so a newer request cancels the older one.
     */
    fun deleteSelected(twoSided: Boolean) {
        // Only a selected message marked `isMine` can be deleted; otherwise the call does nothing.
        val message = mutableState.value.selectedMessage?.takeIf { it.isMine } ?: return
        // The selection is cleared before the request, so it is not restored if deletion fails.
        mutableState.update { it.copy(selectedMessage = null) }
        viewModelScope.launch {
            val deleted = try {
                repository.deleteMessage(chatPublicUid, message.publicUid, twoSided)
                true
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a cancelled scope stops here and is not reported as
                // a failed delete.
                throw error
            } catch (error: Exception) {
                false
            }
            if (!deleted) {
                mutableState.update {
                    it.copy(infoMessage = "حذف پیام انجام نشد؛ دوباره تلاش کنید")
                }
                return@launch
            }
            // On success the message is dropped from the loaded history, and a reply or edit that
            // targets it is cleared so the composer does not point at a deleted message.
            mutableState.update { state ->
                state.copy(
                    details = state.details?.let { details ->
                        details.copy(messages = details.messages.filterNot { it.publicUid == message.publicUid })
                    },
                    replyToMessage = state.replyToMessage?.takeUnless { it.publicUid == message.publicUid },
                    editingMessage = state.editingMessage?.takeUnless { it.publicUid == message.publicUid },
                )
            }
        }
    }
    fun cancelComposerContext() {
        discardPendingText()
        composerRevision += 1
        mutableState.update {
            it.copy(
                replyToMessage = null,
                editingMessage = null,
                optimisticText = "",
            )
        }
    }

    fun openMoviePicker() {
        mutableState.update { it.copy(moviePickerOpen = true) }
    }
    fun openPlaylistPicker() = playlistSharing.openPicker()

    fun closePlaylistPicker() = playlistSharing.closePicker()

    fun sharePlaylist(uid: String) = playlistSharing.share(uid)

    fun closeMoviePicker() {
        mutableState.update {
            it.copy(
                moviePickerOpen = false,
                movieQuery = "",
                movieResults = emptyList(),
            )
        }
    }

    fun searchMovies(query: String) {
        // Cancelling the previous job and bumping the revision means only the newest query can
        // write results.
        movieSearchJob?.cancel()
        movieSearchRevision += 1
        val revision = movieSearchRevision
        mutableState.update { it.copy(movieQuery = query, movieSearchLoading = false) }
        // The query is trimmed first, so " a " has length 1 and just clears the results without a
        // request; a missing `movieRepository` is handled the same way.
        if (query.trim().length < 2 || movieRepository == null) {
            mutableState.update { it.copy(movieResults = emptyList()) }
            return
        }
        movieSearchJob = viewModelScope.launch { runMovieSearch(revision, query) }
    }

    // The request's `type` picks the id field: "movie" fills `movieId`, "series" fills `seriesId`,
    // and any other type leaves both null.
    fun addMovie(movie: Movie, playNow: Boolean) {
        viewModelScope.launch {
            val result = runCatching {
                repository.addMovieToChat(
                    chatPublicUid,
                    AddMovieToChatRequest(
                        contentType = movie.type,
                        movieId = if (movie.type == "movie") movie.id else null,
                        seriesId = if (movie.type == "series") movie.id else null,
                    ),
                )
                // The value of this branch becomes the success result: starting playback when
                // `playNow` is set, otherwise reloading the chat details.
                if (playNow) {
                    repository.startChatPlayback(chatPublicUid, movie.id)
                } else {
                    repository.getChatDetails(chatPublicUid)
                }
            }
            result.onSuccess { details ->
                mutableState.update {
                    // `withRetainedMessageHistory` is given the current details, and a successful
                    // add also closes and resets the movie picker.
                    it.copy(
                        details = details.withRetainedMessageHistory(it.details),
                        moviePickerOpen = false,
                        movieQuery = "",
                        movieResults = emptyList(),
                    )
                }
            }.onFailure { error ->
                mutableState.update { it.copy(infoMessage = persianUserError(error, "افزودن فیلم ممکن نشد")) }
            }
        }
    }

    fun acknowledgeInfo() {
        mutableState.update { it.copy(infoMessage = null) }
    }

    fun reportInfo(message: String) {
        mutableState.update { it.copy(infoMessage = message) }
    }

    fun openInfo() {
        // Null details count as not direct, so they open on the to-watch tab and skip the peer
        // profile load.
        val isDirect = mutableState.value.details?.summary?.type == ChatType.DIRECT
        mutableState.update {
            it.copy(
                currentPage = ChatConversationPage.INFO,
                selectedInfoTab = if (isDirect) ChatInfoTab.HOME else ChatInfoTab.TO_WATCH,
            )
        }
        if (isDirect) loadPeerProfile()
    }

    fun closeInfo() {
        peerInfoRevision += 1
        // Bumping the revision as well as cancelling follows the same revision pattern as movie
        // search, so a peer load already in flight does not apply its result after the page
        // closes.
        peerInfoJob?.cancel()
        peerInfoJob = null
        mutableState.update { it.copy(currentPage = ChatConversationPage.CONVERSATION, isLoadingInfo = false) }
    }

    /*
     * Holds the UI state of one chat conversation, identified by chatPublicUid, in a single StateFlow
     * that every action rewrites with copy. Actions read the current state first to decide what to do,
     * then call ChatRepository or PeopleDiscoveryRepository in viewModelScope. On success they merge
     * the result back into state; failures become a user-visible playbackActionMessage. Info tab
     * choice depends on whether the loaded summary is a group chat.
     */
  fun selectInfoTab(tab: ChatInfoTab) {
    val isGroup = mutableState.value.details?.summary?.type == ChatType.GROUP
    // Direct chats have no members tab; group chats have no home or activity tab.
    val targetTab = when {
      // For example, MEMBERS requested in a direct chat becomes HOME, and HOME requested in a
      // group becomes TO_WATCH; while details are still null, isGroup is false.
      tab == ChatInfoTab.MEMBERS && !isGroup -> ChatInfoTab.HOME
      isGroup && tab in setOf(ChatInfoTab.HOME, ChatInfoTab.ACTIVITY) -> ChatInfoTab.TO_WATCH
      else -> tab
    }
    mutableState.update { it.copy(selectedInfoTab = targetTab) }
    // Member actions are refreshed only when the members tab actually ends up selected, not merely
    // requested.
    if (targetTab == ChatInfoTab.MEMBERS) refreshMemberActions()
  }

  fun openProfileImage() = mutableState.update { it.copy(isProfileImageOpen = true) }
  fun closeProfileImage() = mutableState.update { it.copy(isProfileImageOpen = false) }

  fun togglePeerFollow() {
    // Does nothing when there is no people repository or no peer profile has been loaded yet.
    val repo = peopleRepository ?: return
    val peer = mutableState.value.peerProfile ?: return
    viewModelScope.launch { runPeerFollowToggle(peer, repo) }
  }

  fun toggleMute() {
    val currentSummary = mutableState.value.details?.summary ?: return
    // The new mute value is the negation of the summary as seen at call time.
    updateDetails { repository.setChatMuted(chatPublicUid, !currentSummary.isMuted) }
  }

  fun toggleBlock() {
    val details = mutableState.value.details ?: return
    val shouldBlock = !details.blocked
    viewModelScope.launch {
      runCatching { repository.setChatBlocked(chatPublicUid, shouldBlock) }
          .onSuccess {
            // Blocking or unblocking invalidates the peer profile, followers and following lists,
            // so they are cleared and any in-flight peer load is stopped.
            peerInfoRevision += 1L
            peerInfoJob?.cancel()
            mutableState.update {
              it.copy(
                  details = it.details?.copy(blocked = shouldBlock),
                  infoMessage = null,
                  peerProfile = null,
                  followers = emptyList(),
                  following = emptyList(),
                  mutualFollowers = emptyList(),
                  isPeerProfileLoading = false,
              )
            }
            // After unblocking, the peer's profile is loaded again if the info page is open.
            if (!shouldBlock && mutableState.value.currentPage == ChatConversationPage.INFO) loadPeerProfile() }
          .onFailure { _ -> mutableState.update { it.copy(infoMessage = "تغییر وضعیت مسدودسازی انجام نشد؛ دوباره تلاش کنید") } }
    }
  }

  fun closePlayback(onSuccess: () -> Unit = {}) {
    viewModelScope.launch {
      val mutationLock = playbackMutationMutex
      mutationLock.withLock {
        // These early returns leave the launch block; withLock still releases the mutex.
        val details = mutableState.value.details ?: return@launch
        val state = details.playbackState ?: return@launch
        if (state.isClosed) return@launch
        if (!state.canStopSharedPlayback) {
          reportInfo("شما اجازهٔ متوقف\u200cکردن این پخش را ندارید.")
          return@launch
        }
        runCatching { repository.closeChatPlayback(chatPublicUid) }
            .onSuccess { closedDetails ->
              mutableState.update {
                // The repository result is merged with the details currently in state before it
                // replaces them.
                val preserved = withRetainedMessageHistory(closedDetails, it.details)
                it.copy(details = preserved, infoMessage = null)
              }
              // Runs only after state holds the closed playback, and while the lock is still held.
              onSuccess()
            }
            .onFailure { reportInfo(chatPlaybackErrorMessage(it)) }
      }
    }
  }

    /*
     * Manages the state of one chat conversation screen and starts playback of a title inside that
     * chat. startPlayback and restoreLatestPlayback both call the chat repository's startChatPlayback.
     * They merge the returned details into the shared state flow through withRetainedMessageHistory
     * and withPlaybackResponse, switch to the conversation page and clear the error.
     * restoreLatestPlayback runs its body under a mutex and a busy flag, so only one restore runs at a
     * time. For a series, it first picks an episode and adds that episode to the chat.
     */
    fun startPlayback(contentPublicUid: String) {
        // Matches on either the content id or the entry's own publicUid, searching added titles
        // before played ones and taking the first hit.
        val cachedSelected = mutableState.value.details
            ?.let { details -> (details.addedMovies + details.playedMovies).firstOrNull { it.contentPublicUid == contentPublicUid || it.publicUid == contentPublicUid } }
        // A series is not started directly; it is selected by its contentPublicUid instead, so
        // passing an entry's publicUid still selects by content id.
        if (cachedSelected?.contentType == "series") {
            selectChatTitle(cachedSelected.contentPublicUid)
            return
        }
        viewModelScope.launch {
            runCatching {
                repository.startChatPlayback(chatPublicUid, contentPublicUid)
            }.onSuccess { details ->
                mutableState.update { current ->
                    current.copy(
                        details = withRetainedMessageHistory(details, current.details),
                        errorMessage = null,
                        currentPage = ChatConversationPage.CONVERSATION,
                    ).withPlaybackResponse(details)
                }
            }.onFailure { error -> reportInfo(error.chatPlaybackErrorMessage()) }
        }
    }
    fun restoreLatestPlayback() {
        if (restoringPlayback) return
        restoringPlayback = true
        viewModelScope.launch {
            try {
                playbackMutationMutex.withLock {
                    val currentState = mutableState.value
                    val currentDetails = currentState.details
                    // If there are no details, canComposeChat is false or there is no shortcut
                    // target, return@withLock leaves the lock and nothing is started.
                    val target = currentDetails?.takeIf(::canComposeChat)?.let(::chatPlaybackShortcutTarget)
                        ?: return@withLock
                    // Compared ignoring case, so "Series" also takes this branch.
                    val currentContentId = if (target.contentType.equals("series", ignoreCase = true)) {
                        val detail = movieRepository?.getMovieDetails(target.contentPublicUid)
                            ?: error("اطلاعات قسمت‌های سریال در دسترس نیست")
                        // Episodes from all seasons are flattened; their ids decide which played
                        // entries belong to this series. A played entry with a null watchedAt
                        // counts as 0, so any timestamped entry wins. Seasons numbered 0 or below
                        // sort after every positive season, so season 0 episode 1 comes after
                        // season 3 episode 9.
                        val episodes = detail.seasons.flatMap { it.episodes }
                        val episodeIds = episodes.map { it.id }.toSet()
                        // Latest watched episode of the series, otherwise its first episode.
                        (currentDetails.playedMovies
                            .filter { it.contentPublicUid in episodeIds }
                            .maxByOrNull { it.watchedAt ?: 0L }
                            ?.contentPublicUid
                            ?: episodes
                                .sortedWith(
                                    compareBy<SeriesEpisode>(
                                        { if (it.seasonNumber > 0) it.seasonNumber else Int.MAX_VALUE },
                                        { it.episodeNumber },
                                    ),
                                )
                                .firstOrNull()
                                ?.id
                            ?: error("این سریال هنوز قسمت قابل پخش ندارد"))
                            .also { episodeId ->
                                // Add the chosen episode to the chat before starting its playback.
                                repository.addMovieToChat(
                                    chatPublicUid,
                                    AddMovieToChatRequest(
                                        contentType = "episode",
                                        episodeId = episodeId,
                                    ),
                                )
                            }
                    } else {
                        // Non-series targets are played directly, without being added to the chat
                        // first.
                        target.contentPublicUid
                    }

                    // Uses the resolved episode id for a series, which was just added to the chat.
                    val details = repository.startChatPlayback(chatPublicUid, currentContentId)
                    mutableState.update { current ->
                        current.copy(
                            details = withRetainedMessageHistory(details, current.details),
                            errorMessage = null,
                            currentPage = ChatConversationPage.CONVERSATION,
                        ).withPlaybackResponse(details)
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of being shown as an
                // error.
                throw error
            } catch (error: Exception) {
                // This also covers the IllegalStateException that error(...) raises when the movie
                // repository is missing or the series has no episodes.
                reportInfo(error.chatPlaybackErrorMessage())
            } finally {
                restoringPlayback = false
            }
        }
    }

    /*
     * Holds the UI state of one chat conversation, identified by chatPublicUid, and sends episode
     * changes and shared-playback updates to the ChatRepository. Each action runs in viewModelScope
     * and folds the returned chat details into one StateFlow. Message history is carried over from the
     * previous details. Playback updates go through a mutex one at a time, and a per-session counter
     * records how many are still queued or running.
     */
    /**
     * Works in two steps: first add the episode to the chat, then start playback on it. If adding
     * fails, playback is never started, and the failure goes to the same info report used for
     * playback errors.
     */
    fun navigateEpisode(episodePublicUid: String) {
        viewModelScope.launch {
            runCatching {
                repository.addMovieToChat(
                    chatPublicUid,
                    AddMovieToChatRequest(contentType = "episode", episodeId = episodePublicUid),
                )
                // This call's result is the last value in runCatching, so only the details
                // returned here reach onSuccess.
                repository.startChatPlayback(chatPublicUid, episodePublicUid)
            }
                .onSuccess { details ->
                    mutableState.update {
                        it.copy(
                            details = withRetainedMessageHistory(details, it.details),
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { error ->
                    reportInfo(error.chatPlaybackErrorMessage())
                }
        }
    }

    fun updatePlayback(positionMs: Long, isPlaying: Boolean) {
        // Does nothing unless details, a playback state and a session uid are all present at the
        // time of the call.
        val current = mutableState.value.details ?: return
        val playback = current.playbackState ?: return
        val sessionPublicUid = playback.sessionPublicUid ?: return
        viewModelScope.launch {
            // Tracks in-flight playback commands for this session.
            mutableState.update {
                // The count goes up before waiting for the mutex, so it includes commands still
                // queued. For example, two quick calls on session "s" give the map s to 2.
                it.copy(
                    pendingPlaybackCommands =
                        it.pendingPlaybackCommands + (sessionPublicUid to (it.pendingPlaybackCommands[sessionPublicUid] ?: 0) + 1),
                )
            }
            try {
                playbackMutationMutex.withLock {
                    // State is read again after taking the lock, because an earlier update may
                    // have replaced it. If the session changed in the meantime, the command is
                    // dropped.
                    val latest = mutableState.value.details ?: return@withLock
                    val livePlayback = latest.playbackState ?: return@withLock
                    if (livePlayback.sessionPublicUid != sessionPublicUid) return@withLock
                    // The permission check uses the live playback state, not the snapshot taken
                    // when the call was made.
                    if (!livePlayback.canControlSharedPlayback) {
                        reportInfo("شما اجازهٔ کنترل این پخش را ندارید.")
                        return@withLock
                    }
                    runCatching {
                        repository.updateChatPlayback(
                            chatPublicUid = chatPublicUid,
                            sequence = livePlayback.sequence,
                            positionMs = positionMs,
                            isPlaying = isPlaying,
                        )
                    }
                        .onSuccess { details ->
                            mutableState.update {
                                it.copy(
                                    details = withRetainedMessageHistory(details, it.details),
                                    errorMessage = null,
                                    infoMessage = null,
                                ).withPlaybackResponse(details)
                            }
                        }
                        .onFailure { error ->
                            if (error !is HttpException || error.code() != 409) {
                                reportInfo(error.chatPlaybackErrorMessage())
                                return@withLock
                            }
                            // On a 409 conflict, reload the chat details.
                            runCatching { repository.getChatDetails(chatPublicUid) }
                                .onSuccess { details ->
                                    mutableState.update {
                                        // Only a successful reload changes the state. If the
                                        // reload fails, nothing is reported and errorMessage is
                                        // left as it was.
                                        it.copy(details = withRetainedMessageHistory(details, it.details)).withPlaybackResponse(details)
                                    }
                                }
                        }
                }
            } finally {
                // The finally block runs even after an early return or cancellation, so every
                // increment gets its decrement. A missing entry counts as 1: a count of 2 drops to
                // 1 and stays in the map, while 1 drops to 0 and the key is removed.
                mutableState.update {
                    val remaining = (it.pendingPlaybackCommands[sessionPublicUid] ?: 1) - 1
                    it.copy(
                        pendingPlaybackCommands =
                            if (remaining > 0) it.pendingPlaybackCommands + (sessionPublicUid to remaining)
                            else it.pendingPlaybackCommands - sessionPublicUid,
                    )
                }
            }
        }
    }

    /*
     * Keeps the UI state for one chat conversation and feeds playback sync, friend requests and voice
     * recording into it. All state sits in one MutableStateFlow that is exposed read-only. Local
     * playback edits and server heartbeat or ready calls share one mutex, so they apply one at a time
     * against the latest playback snapshot. Each playback change first checks that the session uid and
     * sequence still match the snapshot it started from, and drops itself if they do not.
     */
    fun updateLocalPlayback(positionMs: Long, isPlaying: Boolean) {
        // Does nothing while no playback state is loaded.
        val current = mutableState.value.details?.playbackState ?: return
        viewModelScope.launch {
            playbackMutationMutex.withLock {
                val latest = mutableState.value.details?.playbackState ?: return@withLock
                // If the session or sequence moved while waiting for the lock, the position
                // belongs to older playback and is discarded. For example, sequence 4 is captured,
                // then a heartbeat response sets 5.
                if (
                    latest.sessionPublicUid != current.sessionPublicUid ||
                    latest.sequence != current.sequence
                ) {
                    return@withLock
                }
                val state = latest.copy(positionMs = positionMs, isPlaying = isPlaying)
                mutableState.update { it.copy(details = it.details?.copy(playbackState = state)) }
            }
        }
    }


    fun heartbeatPlayback(positionMs: Long, isPlaying: Boolean) {
        // Ready mode applies only when playback is preparing and the caller reports playing.
        // Otherwise a plain heartbeat is sent, even during preparation.
        val readyOrigin =
            mutableState.value.details?.playbackState?.takeIf { it.isPreparing && isPlaying }
        // A ready request for the current preparation is already in flight.
        if (readyOrigin != null && preparationReadyJob?.isActive == true) return
        val requestJob = viewModelScope.launch {
            playbackMutationMutex.withLock {
                val latest = mutableState.value.details?.playbackState ?: return@withLock
                // A ready request is dropped if preparation ended or the session or sequence
                // changed while it waited for the mutex. A heartbeat skips this check and uses the
                // latest sequence.
                if (
                    readyOrigin != null &&
                    (
                        latest.sessionPublicUid != readyOrigin.sessionPublicUid ||
                            latest.sequence != readyOrigin.sequence ||
                            !latest.isPreparing
                        )
                ) {
                    return@withLock
                }

                // The network call runs while holding the mutex, so local position updates wait
                // until the response has been applied.
                runCatching {
                    if (readyOrigin != null) {
                        repository.readyChatPlayback(
                            chatPublicUid = chatPublicUid,
                            sessionPublicUid = latest.sessionPublicUid,
                            sequence = latest.sequence,
                            positionMs = positionMs
                        )
                    } else {
                        repository.heartbeatChatPlayback(
                            chatPublicUid = chatPublicUid,
                            sequence = latest.sequence,
                            positionMs = positionMs,
                            isPlaying = isPlaying
                        )
                    }
                }.onSuccess { details ->
                    mutableState.update {
                        // Keeps the message history of the current details, clears any media
                        // error, then applies the playback fields from the response.
                        it.copy(
                            details = details.withRetainedMessageHistory(it.details),
                            mediaError = null
                        ).withPlaybackResponse(details)
                    }
                }.onFailure {
                    // Fall back to reloading the whole chat when the playback call fails.
                    runCatching { repository.getChatDetails(chatPublicUid) }
                        .onSuccess { details ->
                            mutableState.update {
                                it.copy(
                                    details = details.withRetainedMessageHistory(it.details),
                                    mediaError = null
                                ).withPlaybackResponse(details)
                            }
                        }
                }
            }
        }
        // Assigned right after launch returns, so the next call sees this job as active until it
        // finishes.
        if (readyOrigin != null) preparationReadyJob = requestJob
    }

    fun requestChat(userPublicUid: String) {
        // Acts only on users present in the loaded member-action list.
        val action = mutableState.value.memberActions.firstOrNull {
            it.participant.user.publicUid == userPublicUid
        } ?: return
        // Skips users who already have a direct chat, have a pending request, are blocked, or
        // don't accept requests.
        if (
            action.directChatPublicUid != null ||
            action.requestPending ||
            action.blocked ||
            !action.friendRequestsAllowed
        ) {
            return
        }
        viewModelScope.launch {
            // Member actions are fetched again after sending, so flags such as requestPending come
            // from the server. If sending throws, that fetch is skipped.
            runCatching {
                repository.sendFriendRequest(userPublicUid)
                repository.getGroupMemberActions(chatPublicUid)
            }
                .onSuccess { actions ->
                    mutableState.update {
                        it.copy(memberActions = actions)
                    }
                }
                .onFailure { failure ->
                    mutableState.update {
                        // Turns the failure into a user-facing message, with a fixed fallback
                        // text.
                        it.copy(
                            errorMessage = persianUserError(
                                failure,
                                "ارسال درخواست ممکن نشد"
                            )
                        )
                    }
                }
        }
    }

    fun startVoiceRecording() {
        // Recording starts only when both composing and voice are allowed. Null details count as
        // not allowed.
        if (
            mutableState.value.details?.let(::canComposeChat) != true ||
            mutableState.value.details?.let(::chatAllowsVoice) != true
        ) return
        mutableState.update {
            it.copy(
                isRecordingVoice = true,
                recordingDurationMs = 0L,
                mediaError = null
            )
        }
    }

    fun updateRecordingDuration(durationMs: Long) {
        mutableState.update {
            // Negative durations clamp to zero, so -20 becomes 0.
            it.copy(recordingDurationMs = durationMs.coerceAtLeast(0L))
        }
    }

    /*
     * Sends recorded voice messages for one chat and replays stored pending deliveries. Each voice
     * send is written to the pending store before the repository call, so a failed or interrupted send
     * can be replayed later. All UI changes go through one MutableStateFlow exposed read-only as
     * state. A successful send merges the returned message into details; a failed one is remembered in
     * failedVoice for retryFailedVoice. Replay walks stored deliveries one at a time, and
     * clearRecoveredDelivery drops local tracking for each delivery that got through.
     */
    // Validates the chat and the duration, then persists and sends the recording on
    // viewModelScope, updating state on success or failure.
    fun finishAndSendVoice(localVoiceUri: String, durationMs: Long) {
        val chat = mutableState.value.details
        // The chat must allow voice and allow composing; otherwise the recording UI is reset and
        // nothing is sent.
        if (chat == null || !chatAllowsVoice(chat)) return cancelVoiceRecording()
        val composeChat = mutableState.value.details
        if (composeChat == null || !canComposeChat(composeChat)) return cancelVoiceRecording()
        // The inclusive range is 500 ms to 600 000 ms. For example, 499 takes the too-short
        // message and 600 001 takes the too-long one.
        if (durationMs !in 500L..600_000L) {
            mutableState.update {
                it.copy(
                    isRecordingVoice = false,
                    recordingDurationMs = 0L,
                    errorMessage = if (durationMs < 500L)
                        "پیام صوتی خیلی کوتاه بود"
                    else
                        "پیام صوتی نباید بیشتر از ده دقیقه باشد",
                )
            }
            return
        }
        val clientUid = pendingVoiceUids.getOrPut(localVoiceUri) { UUID.randomUUID().toString() }
        // add returns false when this UID is already sending, so a repeated tap is ignored.
        if (!activeVoiceUids.add(clientUid)) return
        viewModelScope.launch {
            try {
            // Checked again because state can change before the coroutine runs.
            val current = mutableState.value.details
            if (current == null || !canComposeChat(current)) return@launch cancelVoiceRecording()
            val voiceChat = mutableState.value.details
            if (voiceChat == null || !chatAllowsVoice(voiceChat)) return@launch cancelVoiceRecording()
            try {
                // The store write comes before the network call so the message can be replayed. If
                // the write fails, sending stops, and the finally block still frees the UID.
                pendingStore?.put(
                    ChatPendingDelivery(
                        chatUid = chatPublicUid,
                        clientUid = clientUid,
                        kind = "voice",
                        durationMs = durationMs,
                        voiceUri = localVoiceUri,
                    ),
                )
            } catch (e: Exception) {
                mutableState.update {
                    it.copy(
                        isRecordingVoice = false,
                        errorMessage = "ذخیرهٔ امن پیام صوتی انجام نشد؛ ارسال متوقف شد.",
                    )
                }
                return@launch
            }
            // runCatching catches every Throwable from the send, so any error becomes the failure
            // branch.
            runCatching {
                repository.sendVoiceMessage(
                    chatPublicUid = chatPublicUid,
                    localVoiceUri = localVoiceUri,
                    durationMs = durationMs,
                    clientMessageUid = clientUid,
                )
            }.onSuccess { message ->
                runCatching { pendingStore?.remove(clientUid) }
                // The URI's UID is forgotten, so a later send of the same URI gets a fresh UID.
                pendingVoiceUids.remove(localVoiceUri)
                failedVoice = null
                mutableState.update {
                    it.copy(
                        isRecordingVoice = false,
                        recordingDurationMs = 0L,
                        details = it.details?.copy(
                            summary = it.details.summary.copy(
                                lastMessagePreview = "پیام صوتی",
                                lastActivityAt = message.createdAt,
                            ),
                            messages = mergeChatMessages(it.details.messages, listOf(message)),
                        ),
                    )
                }
            }.onFailure { exception ->
                failedVoice = localVoiceUri to durationMs
                mutableState.update {
                    it.copy(
                        isRecordingVoice = false,
                        recordingDurationMs = 0L,
                        errorMessage = persianUserError(
                            error = exception,
                            fallback = "ارسال پیام صوتی ناموفق بود؛ دوباره تلاش کنید",
                        ),
                    )
                }
            }
            } finally {
                // The in-flight guard is released on every exit path, including the early returns.
                activeVoiceUids.remove(clientUid)
            }
        }
    }

    fun retryFailedVoice() {
        // A retry runs the full validation again, so it can be refused if the chat state has
        // changed.
        val retry = failedVoice ?: return
        finishAndSendVoice(retry.first, retry.second)
    }

    fun canRetryFailedVoice(): Boolean = failedVoice != null

    // Resends stored deliveries for this chat. It does nothing without a store or details, while a
    // replay is active, or before pendingReplayAfterMs.
    private fun replayPendingIfConnected() {
        val store = pendingStore ?: return
        val chat = mutableState.value.details ?: return
        if (!canComposeChat(chat) || pendingReplayJob?.isActive == true ||
            monotonicMs() < pendingReplayAfterMs) return
        // Deliveries are sent one after another, oldest first; a failure schedules the next pass.
        pendingReplayJob = viewModelScope.launch { replayPendingIfConnected(store) }
    }

    internal fun clearRecoveredDelivery(delivery: ChatPendingDelivery) {
        // Text tracking is cleared only when the replayed delivery is the tracked pending text.
        if (pendingTextUid == delivery.clientUid) {
            pendingTextUid = null; pendingTextSignature = null; pendingTextReplyUid = null
            mutableState.update {
                // The draft is cleared only if its trimmed text equals the delivered content. For
                // example, a draft of " hi " is cleared after "hi" is delivered, but an edited
                // draft is kept.
                if (it.draftMessage.trim() == delivery.content) it.copy(
                    draftMessage = "",
                ) else it
            }
        }
        // A text delivery has no voice URI, so nothing is removed for it.
        delivery.voiceUri?.let(pendingVoiceUids::remove)
        if (failedVoice?.first == delivery.voiceUri) failedVoice = null
    }

    // Resets only the recording flags; error, the pending store and failedVoice are untouched.
    fun cancelVoiceRecording() {
        mutableState.update {
            it.copy(
                isRecordingVoice = false,
                recordingDurationMs = 0L,
            )
        }
    }

    /*
     * Holds the UI state of one chat conversation, identified by chatPublicUid, in a single
     * MutableStateFlow that every coroutine changes through copy. Server calls run in viewModelScope
     * inside runCatching, so a failure sets an error message instead of being thrown. updateDetails
     * sends ChatAccessRevoked to handleAccessRevoked, which clears the conversation state and stops
     * realtime sync. The peer profile load reads details from the state, so it needs details loaded
     * first. It pairs a revision counter with job cancellation so that only the newest request writes
     * its result.
     */
    /**
     * Loads the member actions the server allows for this group.
     */
    private fun refreshMemberActions() {
        viewModelScope.launch {
            // On failure the previous serverMemberActions stay in place and only the error message
            // is set.
            runCatching { repository.getGroupMemberActions(chatPublicUid) }
                .onSuccess { actions ->
                    mutableState.update { it.copy(memberActions = actions) }
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(errorMessage = error.persianUserError("اعضای گروه بارگذاری نشدند"))
                    }
                }
        }
    }

    /**
     * Loads the profile sections of the conversation peer. Watch history and
     * activity are only requested when the profile grants full access.
     */
    private fun loadPeerProfile() {
        if (mutableState.value.details?.blocked == true) {
            // Do not contact a blocked peer at all.
            return
        }
        // With no people repository, or before details are loaded, nothing is requested and the
        // peer fields keep their old values.
        val repository = peopleRepository ?: return
        val details = mutableState.value.details ?: return
        // The peer is the first participant whose uid differs from the current user's. If
        // participants is null or holds only the current user, the load stops.
        val peerPublicUid = details.participants
            ?.firstOrNull { it.user.publicUid != mutableState.value.details?.currentUserPublicUid }
            ?.user
            ?.publicUid
            ?: return

        // Example: two calls take revisions 1 and 2. When call 1's result arrives, 1 !=
        // peerInfoRevision 2, so it is dropped even if cancelling its job did not stop it in time.
        val revision = ++peerInfoRevision
        peerInfoJob?.cancel()
        peerInfoJob = viewModelScope.launch {
            mutableState.update { it.copy(isPeerProfileLoading = true) }
            // The requests run one after another, and any failure abandons the whole PeerInfo, so
            // a partial profile is never stored.
            runCatching {
                val profile = repository.getCanonicalProfile(peerPublicUid)
                val playlists = repository.getProfilePlaylists(peerPublicUid)
                // For any access value other than "FULL", watch history and activity are stored as
                // empty lists rather than keeping older values.
                val watchHistory =
                    if (profile.access == "FULL") repository.getProfileWatchHistory(peerPublicUid) else emptyList()
                val activity =
                    if (profile.access == "FULL") repository.getProfileActivity(peerPublicUid) else emptyList()
                PeerInfo(profile, playlists, watchHistory, activity)
            }.onSuccess { peerInfo ->
                if (revision != peerInfoRevision || mutableState.value.details?.blocked == true) return@onSuccess
                mutableState.update {
                    it.copy(
                        peerProfile = peerInfo.profile,
                        peerPlaylists = peerInfo.playlists,
                        peerWatchHistory = peerInfo.watchHistory,
                        peerActivity = peerInfo.activity,
                        isPeerProfileLoading = false
                    )
                }
            }.onFailure { error ->
                    // A superseded or cancelled request is not a failure to surface.
                    if (revision != peerInfoRevision) return@onFailure
                    if (error is CancellationException) return@onFailure
                    mutableState.update {
                        it.copy(
                            isPeerProfileLoading = false,
                            errorMessage = error.persianUserError("اطلاعات کاربر بارگذاری نشد")
                        )
                    }
                }
        }
    }

    /**
     * The result of action replaces the current details, keeping loaded message history, and
     * clears errorMessage.
     */
    private fun updateDetails(action: suspend () -> ChatDetails) {
        // The request is bound to the ViewModel scope, not to the caller.
        viewModelScope.launch {
            runCatching { action() }
                .onSuccess { details -> mutableState.update { it.copy(details = withRetainedMessageHistory(details, it.details), errorMessage = null) } }
                .onFailure { error ->
                    if (!handleAccessRevoked(error)) {
                        // Access revocation is left out here, so a block or removal appears as the
                        // blocked notice rather than as a generic error.
                        mutableState.update { it.copy(errorMessage = error.persianUserError()) }
                    }
                }
        }
    }

    /** Clears the blocking notice; it never resolves the block. */
    fun dismissBlockedNotice() {
        mutableState.update { it.copy(blockedNoticeDismissed = true, blockedByName = null) }
    }

    /**
     * Converts a block/removal into UI state. Returns whether the exception was consumed.
     */
    private fun handleAccessRevoked(error: Throwable): Boolean {
        // Any other throwable returns false, and the caller reports it as an ordinary error.
        val revoked = error as? ChatAccessRevoked ?: return false
        // With no blocker name the notice starts dismissed, so it only shows when a blocker is
        // named. Loading flags, typing users and the message being edited are cleared together
        // with the details.
        mutableState.update {
            it.copy(
                details = null,
                isLoading = false,
                isLoadingOlderMessages = false,
                olderMessagesError = null,
                blockedNoticeDismissed = revoked.blockerName == null,
                blockedByName = revoked.blockerName,
                typingUsers = emptyMap(),
                editingMessage = null
            )
        }
        // Called after the state update, so the revoked state is already in place when
        // stopRealtimeSync runs.
        stopRealtimeSync()
        return true
    }

    /*
     * Keeps one chat conversation's screen state in a single state flow and refreshes it from the chat
     * repository when syncConversation runs. The state flow is shared with ChatPlaylistSharing through
     * update and read function references, so both write to the same state. A sync is skipped while
     * loading, exiting or blocked. It merges a playback response only for the same session and keeps
     * earlier message history. It acknowledges new incoming messages only while the thread is visible.
     */
    internal suspend fun syncConversation() {
        val snapshot = mutableState.value
        // A sync while loading, exiting to the list, or blocked would overwrite state that those
        // flows own.
        if (snapshot.isLoading || snapshot.exitToChatList || snapshot.blockedByName != null) return
        // Kept to compare by reference after the request finishes.
        val detailsAtStart = mutableState.value.details
        runCatching {
            repository.getChatDetails(chatPublicUid)
        }.onSuccess { incoming ->
            mutableState.update { current ->
                val playbackUid = incoming.playbackState?.sessionPublicUid
                // The playback part is applied only when both sides have the same session uid, so
                // a different or missing session leaves the state unchanged.
                if (playbackUid == null || playbackUid != current.details?.playbackState?.sessionPublicUid) {
                    current
                } else {
                    current.withPlaybackResponse(incoming)
                }
            }
            // Skip if the details were replaced while the request was in flight.
            if (mutableState.value.details !== detailsAtStart) return@onSuccess
            val current = mutableState.value.details
            val merged = incoming.withRetainedMessageHistory(current)
            if (current != merged || mutableState.value.errorMessage != null) {
                // The merge is redone against latest.details inside update, because update may
                // rerun its lambda if the state changes at the same moment.
                mutableState.update { latest ->
                    latest.copy(
                        details = incoming.withRetainedMessageHistory(latest.details),
                        errorMessage = null,
                    ).withPlaybackResponse(incoming)
                }
                // New incoming messages are acknowledged only while the thread is visible.
                if (current != merged && threadVisible && incoming.messages.lastOrNull()?.isMine == false) {
                    // An empty message list gives null, not false, so nothing is acknowledged.
                    acknowledgeVisibleThread()
                }
            }
            // Runs after every successful fetch, even when nothing changed.
            playlistSharing.refreshPreviews()
            replayPendingIfConnected()
        }.onFailure { error ->
            if (error is CancellationException) throw error
            handleAccessRevoked(error)
        }
    }

    /**
     * Groups a peer's profile with their playlists, watch history and review activity.
     */
    private data class PeerInfo(
        val profile: CanonicalSocialProfile,
        val playlists: List<SocialPlaylistSummary>,
        val watchHistory: List<SocialWatchedTitle>,
        val activity: List<SocialReviewFeedItem>,
    )
}
