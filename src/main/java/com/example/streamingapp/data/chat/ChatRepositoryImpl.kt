/*
 * Implements the chat repository over a Retrofit-style ChatApi, mapping DTOs to domain models and
 * turning some HTTP failures into access errors through chatAccessFailure. Several reads go
 * through retryTransientChatRead, and most playback and mute operations send their command and
 * then reload the chat with getChatDetails, so callers get fresh state back. Text and voice sends
 * are serialized by their own mutex and spaced by a per-kind next-allowed timestamp that a 429
 * reply can push further out. Voice audio is read on the IO dispatcher before the send lock is
 * taken, and the local recording is deleted only after a successful upload.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.model.chat.ChatBanStatus
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessagePage
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.domain.model.chat.FriendRequestPage
import com.example.streamingapp.domain.model.chat.GroupMemberActionState
import com.example.streamingapp.domain.model.chat.PrivacySettings
import com.example.streamingapp.domain.model.chat.UserSearchResult
import com.example.streamingapp.domain.repository.ChatRepository

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.chat.ChatMovie
import com.example.streamingapp.domain.model.chat.ChatParticipant
import com.example.streamingapp.domain.model.chat.ChatParticipantRole
import com.example.streamingapp.domain.model.chat.ChatPlaybackState
import com.example.streamingapp.domain.model.chat.ChatPlaybackSyncPolicy
import com.example.streamingapp.domain.model.chat.ChatReplyPreview
import com.example.streamingapp.domain.model.chat.ChatUser
import com.google.gson.JsonObject
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * The invalidations client is optional. When it is absent, observeInvalidations yields a flow that
 * emits nothing.
 */
class ChatRepositoryImpl(
    private val api: ChatApi,
    internal val voiceUploads: VoiceUploadSource,
    private val centrifugoClient: CentrifugoClient? = null,
    private val invalidations: ChatInvalidationClient? = null,
) : ChatRepository {
    /**
     * Earliest monotonic time in milliseconds, derived from System.nanoTime, at which the next
     * text send may start. It is only read or written while textSendMutex is held.
     */
    private var nextTextSendAtMs: Long = 0L
    /**
     * Voice counterpart of nextTextSendAtMs. It is guarded by voiceSendMutex.
     */
    private var nextVoiceSendAtMs: Long = 0L
    private val textSendMutex = Mutex()
    private val voiceSendMutex = Mutex()

    /**
     * With no client, emptyFlow completes at once, so a collector simply ends instead of waiting.
     */
    override fun observeInvalidations(chatUid: String?): Flow<Unit> =
        invalidations?.observe(chatUid) ?: emptyFlow()

    override suspend fun deleteMessage(
        chatUid: String,
        messageUid: String,
        twoSided: Boolean,
    ) {
        api.deleteMessage(chatUid, messageUid, twoSided)
    }

    /**
     * Sorting happens before filtering, and filter keeps order, so every filter returns chats with
     * the newest lastActivityAt first.
     */
    override suspend fun getChats(filter: ChatFilter): List<ChatSummary> {
        val chats = retryTransientChatRead { api.getChats() }
            .data
            .map { dto -> dto.toDomain() }
            .sortedByDescending { chat -> chat.lastActivityAt }
        return when (filter) {
            ChatFilter.ALL -> chats
            ChatFilter.DIRECT -> chats.filter { chat -> chat.type == ChatType.DIRECT }
            ChatFilter.GROUP -> chats.filter { chat -> chat.type == ChatType.GROUP }
        }
    }

    override suspend fun getChatDetails(chatPublicUid: String): ChatDetails {
        // The try covers only the main load. A failure from getPlaybackState is absorbed by
        // runCatching, so it never reaches the HttpException handler.
        return try {
            val dto = retryTransientChatRead { api.getChat(chatPublicUid) }
            val chat = dto.toDomain(dto.messages)
            val playbackState = chat.playbackState
            // The extra playback request is made only when a playback state exists and is still
            // open. Otherwise the loaded chat is returned as is.
            if (playbackState == null || playbackState.isClosed) {
                chat
            } else {
                // Live playback state is optional; fall back to the chat as loaded.
                runCatching {
                    chat.withLivePlayback(api.getPlaybackState(chatPublicUid))
                }.getOrDefault(chat)
            }
        } catch (error: HttpException) {
            // chatAccessFailure may map the HTTP error to a different exception. When it returns
            // null, the original HttpException is rethrown unchanged.
            throw chatAccessFailure(error) ?: error
        }
    }

    override suspend fun getOlderMessages(
        chatPublicUid: String,
        before: String,
    ): ChatMessagePage {
        val dto = try {
            // Pages are fixed at 30 messages.
            api.getMessages(
                chatPublicUid = chatPublicUid,
                before = before,
                limit = 30,
            )
        } catch (error: HttpException) {
            throw chatAccessFailure(error) ?: error
        }
        return ChatMessagePage(
            messages = dto.data.map(ChatMessageDto::toDomain),
            nextCursor = dto.nextCursor?.takeIf { dto.hasMore && it.isNotBlank() },
        )
    }

    override suspend fun deleteChat(chatPublicUid: String, twoSided: Boolean) {
        api.deleteChat(chatPublicUid, twoSided)
    }

    override suspend fun setChatPinned(chatPublicUid: String, pinned: Boolean) {
        api.pinChat(
            chatPublicUid = chatPublicUid,
            request = PinChatBody(pinned = pinned),
        )
    }

    /**
     * Returns the server's discarded flag, so false means the chat was kept.
     */
    override suspend fun discardDirectChatIfEmpty(chatPublicUid: String): Boolean =
        api.discardChatIfEmpty(chatPublicUid).discarded

    override suspend fun markChatAsRead(chatPublicUid: String) {
        // Loads full chat details only to find the newest message. An empty chat sends a null
        // latest uid in the read body.
        val chat = getChatDetails(chatPublicUid)
        val latestMessagePublicUid = chat.messages
            .lastOrNull()
            ?.publicUid
        api.markChatRead(
            chatPublicUid = chatPublicUid,
            request = MarkChatReadBody(latestMessagePublicUid),
        )
    }

    /**
     * Generates a fresh random UUID as the client message id. Use the five-argument overload to
     * supply an id yourself, for example to reuse the same id on a retry.
     */
    override suspend fun sendTextMessage(
        chatPublicUid: String,
        content: String,
        replyToMessagePublicUid: String?,
    ): ChatMessage = sendTextMessage(
        chatPublicUid = chatPublicUid,
        content = content,
        replyToMessagePublicUid = replyToMessagePublicUid,
        clientMessageUid = UUID.randomUUID().toString(),
    )

    override suspend fun sendTextMessage(
        chatPublicUid: String,
        content: String,
        replyToMessagePublicUid: String?,
        clientMessageUid: String,
    ): ChatMessage {
        // Validation runs before the lock, so invalid text or a malformed UUID fails at once with
        // IllegalArgumentException and never waits behind other sends.
        require(validChatText(content)) { "Message text is invalid" }
        require(runCatching { UUID.fromString(clientMessageUid) }.isSuccess) { "Message ID is invalid" }
        return textSendMutex.withLock {
            // Throttle text sends to keep a minimum spacing between requests.
            val waitMs = nextTextSendAtMs - System.nanoTime() / 1_000_000L
            if (waitMs > 0L) {
                delay(waitMs)
            }
            // The next slot is set before the request goes out, so the 600 ms spacing is measured
            // from request start and applies even if this request fails.
            nextTextSendAtMs = System.nanoTime() / 1_000_000L + 600L
            try {
                api.sendTextMessage(
                    chatPublicUid = chatPublicUid,
                    request = SendTextMessageRequest(
                        content = content,
                        clientMessageUid = clientMessageUid,
                        replyToMessagePublicUid = replyToMessagePublicUid,
                    ),
                ).toDomain().copy(clientMessageUid = clientMessageUid)
            } catch (error: HttpException) {
                // On 429 the slot moves to whichever is later, the normal spacing or now plus the
                // server's retry delay. A later send then waits at least that long, and the error
                // is still rethrown.
                if (error.code() == 429) {
                    nextTextSendAtMs = maxOf(
                        nextTextSendAtMs,
                        System.nanoTime() / 1_000_000L + retryAfterMillis(error),
                    )
                }
                throw error
            }
        }
    }

    override suspend fun editTextMessage(
        chatPublicUid: String,
        messagePublicUid: String,
        content: String,
    ): ChatMessage = api.editTextMessage(
        chatPublicUid = chatPublicUid,
        messagePublicUid = messagePublicUid,
        request = EditTextMessageRequest(content),
    ).toDomain()

    override suspend fun sendVoiceMessage(
        chatPublicUid: String,
        localVoiceUri: String,
        durationMs: Long,
    ): ChatMessage = sendVoiceMessage(
        chatPublicUid = chatPublicUid,
        localVoiceUri = localVoiceUri,
        durationMs = durationMs,
        clientMessageUid = UUID.randomUUID().toString(),
    )

    override suspend fun sendVoiceMessage(
        chatPublicUid: String,
        localVoiceUri: String,
        durationMs: Long,
        clientMessageUid: String,
    ): ChatMessage {
        // Accepts recordings from 0.5 seconds up to 10 minutes inclusive. Anything else fails
        // before the file is read.
        require(durationMs in 500L..600_000L) {
            "Recorded voice duration is invalid"
        }
        require(runCatching { UUID.fromString(clientMessageUid) }.isSuccess) { "Message ID is invalid" }
        // File reading and multipart building happen before voiceSendMutex is taken, so disk I/O
        // does not hold up other queued voice sends.
        val upload = withContext(Dispatchers.IO) {
            voiceUploads.read(localVoiceUri)
        }
        val filePart = MultipartBody.Part.createFormData(
            name = "voiceFile",
            filename = upload.fileName,
            body = upload.bytes.toRequestBody(upload.mediaType.toMediaType()),
        )
        return voiceSendMutex.withLock {
            // Throttle voice sends to keep a minimum spacing between uploads.
            val waitMs = nextVoiceSendAtMs - System.nanoTime() / 1_000_000L
            if (waitMs > 0L) {
                delay(waitMs)
            }
            // Voice uploads are spaced 6100 ms apart, measured from the start of each upload,
            // using the same scheme as text sends.
            nextVoiceSendAtMs = System.nanoTime() / 1_000_000L + 6100L
            try {
                val multipartMessage = api.sendVoiceMessage(
                    chatPublicUid = chatPublicUid,
                    type = "voice".toRequestBody("text/plain".toMediaType()),
                    clientMessageUid = clientMessageUid.toRequestBody("text/plain".toMediaType()),
                    voiceDurationMs = durationMs.toString().toRequestBody("text/plain".toMediaType()),
                    // Flat waveform of 24 points.
                    waveform = List(24) {
                        "50".toRequestBody("text/plain".toMediaType())
                    },
                    voiceFile = filePart,
                )
                val streamedMessage = multipartMessage.toDomain().copy(clientMessageUid = clientMessageUid)
                // The local recording is deleted only after a successful response, and any delete
                // failure is ignored. If the upload throws, the file stays for a later retry.
                withContext(Dispatchers.IO) {
                    runCatching { discardLocalVoice(localVoiceUri) }
                }
                streamedMessage
            } catch (error: HttpException) {
                // Same 429 handling as text: the next voice slot becomes max(current slot, now +
                // retry delay).
                if (error.code() == 429) {
                    nextVoiceSendAtMs = maxOf(
                        nextVoiceSendAtMs,
                        System.nanoTime() / 1_000_000L + retryAfterMillis(error),
                    )
                }
                throw error
            }
        }
    }

    /**
     * Returns the reloaded chat, so the caller sees the server's view after the mute change. The
     * reload can fail with the same errors as getChatDetails.
     */
    override suspend fun setChatMuted(chatPublicUid: String, muted: Boolean): ChatDetails {
        if (muted) {
            api.muteChat(chatPublicUid)
        } else {
            api.unmuteChat(chatPublicUid)
        }
        return getChatDetails(chatPublicUid)
    }

    /**
     * Unlike setChatMuted, this does not reload the chat afterwards.
     */
    override suspend fun setChatBlocked(chatPublicUid: String, blocked: Boolean) {
        if (blocked) {
            api.blockChat(chatPublicUid)
        } else {
            api.unblockChat(chatPublicUid)
        }
    }

    override suspend fun closeChatPlayback(chatPublicUid: String): ChatDetails {
        api.stopPlayback(chatPublicUid)
        return getChatDetails(chatPublicUid)
    }

    override suspend fun startChatPlayback(chatPublicUid: String, contentPublicUid: String): ChatDetails {
        val chat = getChatDetails(chatPublicUid)
        // Searches both the to-watch and already-played lists, and matches on either content id or
        // added-movie id. A miss throws IllegalStateException before any playback request is sent.
        val addedMovie = (chat.addedMovies + chat.playedMovies).firstOrNull { movie ->
            movie.contentPublicUid == contentPublicUid || movie.publicUid == contentPublicUid
        } ?: error("The selected title is not in this chat's To Watch list")
        // Playback always starts from position 0 with a new client session id. The server is sent
        // the added-movie id, not the content id.
        api.startPlayback(
            chatPublicUid = chatPublicUid,
            request = StartPlaybackBody(
                chatMoviePublicUid = addedMovie.publicUid,
                clientRequestUid = UUID.randomUUID().toString(),
                resumePositionMs = 0L,
            ),
        )
        return getChatDetails(chatPublicUid)
    }

    override suspend fun updateChatPlayback(
        chatPublicUid: String,
        sequence: Long,
        positionMs: Long,
        isPlaying: Boolean,
    ): ChatDetails {
        // Each call sends a new commandUid with role "shared". Negative positions are clamped, so
        // -500 is sent as 0.
        api.updatePlayback(
            chatPublicUid = chatPublicUid,
            request = PlaybackUpdateBody(
                sequence = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                playbackState = if (isPlaying) "playing" else "paused",
                controlScope = "shared",
                clientCommandUid = UUID.randomUUID().toString(),
            ),
        )
        return getChatDetails(chatPublicUid)
    }

    override suspend fun updateLocalChatPlayback(
        chatPublicUid: String,
        sequence: Long,
        positionMs: Long,
        isPlaying: Boolean,
    ) {
        // Same body as updateChatPlayback except the role is local, and the chat is not reloaded
        // afterwards.
        api.updatePlayback(
            chatPublicUid = chatPublicUid,
            request = PlaybackUpdateBody(
                sequence = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                playbackState = if (isPlaying) "playing" else "paused",
                controlScope = PLAYBACK_ROLE_LOCAL,
                clientCommandUid = UUID.randomUUID().toString(),
            ),
        )
    }

    override suspend fun readyChatPlayback(
        chatPublicUid: String,
        sessionPublicUid: String,
        sequence: Long,
        positionMs: Long,
    ): ChatDetails {
        // Readiness goes through the heartbeat endpoint. It is always reported as paused with
        // isReady true, and it passes the caller's session id as clientSessionUid.
        api.heartbeatPlayback(
            chatPublicUid = chatPublicUid,
            request = PlaybackUpdateBody(
                sequence = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                playbackState = PLAYBACK_STATUS_PAUSED,
                syncReady = true,
                sessionPublicUid = sessionPublicUid,
            ),
        )
        return getChatDetails(chatPublicUid)
    }

    override suspend fun heartbeatChatPlayback(
        chatPublicUid: String,
        sequence: Long,
        positionMs: Long,
        isPlaying: Boolean,
    ): ChatDetails {
        // This heartbeat carries no role, command id or session id, only revision, clamped
        // position and status.
        api.heartbeatPlayback(
            chatPublicUid = chatPublicUid,
            request = PlaybackUpdateBody(
                sequence = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                playbackState = if (isPlaying) "playing" else "paused",
            ),
        )
        return getChatDetails(chatPublicUid)
    }

    /**
     * Maps each participant entry to its allowed actions, without a retry wrapper.
     */
    override suspend fun getGroupMemberActions(chatPublicUid: String): List<GroupMemberActionState> =
        api.getParticipantActions(chatPublicUid).data.map { dto ->
            GroupMemberActionState(
                participant = dto.participant.toDomain(),
                directChatPublicUid = dto.directChatPublicUid,
                friendRequestsAllowed = dto.friendRequestsAllowed,
                requestPending = dto.requestPending,
                blocked = dto.blocked,
            )
        }

    override suspend fun getIncomingFriendRequests(): List<FriendRequest> =
        retryTransientChatRead { api.getIncomingFriendRequests() }
            .data
            .map { dto -> dto.toDomain() }

    /**
     * Uses the same endpoint as getIncomingFriendRequests but keeps the page form through
     * toIncomingPage.
     */
    override suspend fun getIncomingFriendRequestsPage(): FriendRequestPage =
        retryTransientChatRead { api.getIncomingFriendRequests() }.toIncomingPage()

    override suspend fun getSentFriendRequests(): List<FriendRequest> =
        retryTransientChatRead { api.getSentFriendRequests() }
            .data
            .map { dto -> dto.toDomain() }

    override suspend fun getFriends(): List<UserSearchResult> =
        api.getFriends().data.map { dto -> dto.toDomain() }

    override suspend fun searchUsers(query: String): List<UserSearchResult> =
        api.searchUsers(query).data.map { dto -> dto.toDomain() }

    override suspend fun sendFriendRequest(recipientPublicUid: String) {
        // A new clientRequestUid is generated on every call, so two calls send two distinct
        // request ids.
        api.sendFriendRequest(
            request = FriendRequestActionBody(
                recipientPublicUid = recipientPublicUid,
                clientRequestUid = UUID.randomUUID().toString(),
            ),
        )
    }

    override suspend fun acceptFriendRequest(requestPublicUid: String) {
        api.acceptFriendRequest(requestPublicUid)
    }

    override suspend fun rejectFriendRequest(requestPublicUid: String) {
        api.rejectFriendRequest(requestPublicUid)
    }

    override suspend fun cancelFriendRequest(requestPublicUid: String) {
        api.cancelFriendRequest(requestPublicUid)
    }

    override suspend fun blockUser(userPublicUid: String) {
        api.blockUser(userPublicUid)
    }

    override suspend fun getPrivacySettings(): PrivacySettings =
        api.getPrivacySettings().toDomain()

    /**
     * Sends all four settings and returns what the server stored, which callers should use instead
     * of their input.
     */
    override suspend fun updatePrivacySettings(settings: PrivacySettings): PrivacySettings =
        api.updatePrivacySettings(
            PrivacySettingsDto(
                friendRequestsAllowed = settings.friendRequestsAllowed,
                directChatsWithoutRequestAllowed = settings.directChatsWithoutRequestAllowed,
                groupInvitesAllowed = settings.groupInvitesAllowed,
                communicationMode = settings.communicationMode,
            ),
        ).toDomain()

    /**
     * Fields are copied as given, and the call returns nothing.
     */
    override suspend fun addMovieToChat(chatPublicUid: String, request: AddMovieToChatRequest) {
        api.addMovieToChat(
            chatPublicUid = chatPublicUid,
            request = AddMovieToChatBody(
                contentType = request.contentType,
                movieId = request.movieId,
                episodeId = request.episodeId,
                seriesId = request.seriesId,
            ),
        )
    }

    /**
     * Builds a default ChatBanStatus locally without any api call.
     */
    override suspend fun getBanStatus(): ChatBanStatus = ChatBanStatus()

    /**
     * Wire values used in playback request bodies.
     */
    private companion object {
        const val PLAYBACK_ROLE_LOCAL = "local"
        const val PLAYBACK_STATUS_PAUSED = "paused"
    }
}

/*
 * Converts chat network DTOs into domain models, and adds three helpers for chat requests: a delay
 * calculator for HTTP Retry-After, a message text check, and a merge of live playback JSON into an
 * existing ChatDetails. The mappers fill nullable DTO fields with defaults: "either" for
 * communication mode, empty strings, and a default sync policy. This keeps domain objects free of
 * those nulls. Live playback updates can only patch a ChatDetails that already has a playbackState
 * from the DTO mapping. Fields missing from an update keep their previous values.
 */
// Retry-After is either a number of seconds or an HTTP date; the result is clamped to 1 s .. 1 h.
private fun retryAfterMillis(error: HttpException): Long {
    // A missing response or header leaves retryAfter null. It then fails both the number and date
    // parses and ends at the 2 s default.
    val retryAfter = error.response()?.headers()?.get("Retry-After")
    // Only a plain integer counts as seconds, so "120" gives 120. A date string or "1.5" gives
    // null and is tried as a date instead.
    val retrySeconds = retryAfter?.toLongOrNull()
    val delayMillis = if (retrySeconds != null) {
        // Zero or negative seconds become 1 s before scaling, so "0" gives 1000 ms.
        retrySeconds.coerceAtLeast(1L) * 1000L
    } else {
        // runCatching turns any parse failure into null, so a malformed date yields the 2 s
        // fallback instead of throwing.
        retryAfter.orEmpty().runCatching {
            // The delay is the date minus the local wall clock. A date already in the past gives a
            // negative value, which the final clamp lifts to 1 s.
            ZonedDateTime.parse(this, DateTimeFormatter.RFC_1123_DATE_TIME)
                .toInstant()
                .toEpochMilli() - System.currentTimeMillis()
        }.getOrNull() ?: 2_000L
    }
    // Example: "7200" becomes 7,200,000 ms and is clamped to 3,600,000.
    return delayMillis.coerceIn(1_000L, 3_600_000L)
}

// Rejects control characters (except newline) and bidirectional formatting characters.
internal fun validChatText(content: String): Boolean {
    // The limit counts UTF-16 code units, so a surrogate pair counts as two of the 4000. Tab and
    // carriage return are ISO control characters and are rejected; only '\n' passes.
    return content.isNotBlank() &&
        content.length <= 4000 &&
        content.none {
            (it.isISOControl() && it != '\n') ||
                it == '\u061C' || it == '\u200E' || it == '\u200F' ||
                it in '\u202A'..'\u202E' || it in '\u2066'..'\u2069'
        }
}

// Applies a live playback update, ignoring other sessions and out-of-order sequences.
internal fun ChatDetails.withLivePlayback(raw: JsonObject?): ChatDetails {
    // Without an existing playback state there is nothing to patch, so the update is dropped.
    val currentPlayback = playbackState ?: return this
    // The fields may be wrapped in a "data" object or sent at the top level.
    val root = raw?.getAsJsonObject("data") ?: raw ?: return this
    // Each field is looked up under its snake_case name first, then its camelCase name. An update
    // with no session id is ignored.
    val incomingSession = decodePlaybackString(root, "session_public_uid", "sessionPublicUid") ?: return this
    // Events from a session other than the current one are discarded, so they cannot move the
    // current player.
    if (incomingSession != currentPlayback.sessionPublicUid) return this
    // If the policy member is absent or not an object, this yields null, and every policy field
    // keeps its current value.
    val policy = runCatching { root.getAsJsonObject("sync_policy") ?: root.getAsJsonObject("syncPolicy") }.getOrNull()
    // Each policy field is replaced only when present and decodable. action is read only under the
    // single name "action".
    val syncPolicy = currentPlayback.syncPolicy.copy(
        toleranceMs = decodePolicyLong(policy, "tolerance_ms", "toleranceMs") ?: currentPlayback.syncPolicy.toleranceMs,
        prefetchOffsetsMs = decodePolicyLongList(policy, "prefetch_offsets_ms", "prefetchOffsetsMs") ?: currentPlayback.syncPolicy.prefetchOffsetsMs,
        prefetchPositionsMs = decodePolicyLongList(policy, "prefetch_positions_ms", "prefetchPositionsMs") ?: currentPlayback.syncPolicy.prefetchPositionsMs,
        firstPlayPositionMs = decodePolicyLong(policy, "first_play_position_ms", "firstPlayPositionMs") ?: currentPlayback.syncPolicy.firstPlayPositionMs,
        fallbackPositionsMs = decodePolicyLongList(policy, "fallback_positions_ms", "fallbackPositionsMs") ?: currentPlayback.syncPolicy.fallbackPositionsMs,
        action = runCatching { policy?.get("action")?.asString }.getOrNull() ?: currentPlayback.syncPolicy.action
    )
    // A missing sequence counts as equal to the current one and is applied; only strictly lower
    // sequences are rejected. Example: with current 5, an incoming 4 is ignored, while 5 or a
    // missing sequence is applied.
    val incomingSequence = decodePlaybackLong(root, "sequence") ?: currentPlayback.sequence
    if (incomingSequence < currentPlayback.sequence) return this
    // isPlaying and isClosed accept only exactly "true" or "false". isPreparing does not keep its
    // old value: it becomes false whenever playback_state is not "preparing". observedAtMs is
    // stamped with the local time on every accepted update.
    return copy(playbackState = currentPlayback.copy(
        positionMs = decodePlaybackLong(root, "position_ms", "positionMs") ?: currentPlayback.positionMs,
        durationMs = decodePlaybackLong(root, "duration_ms", "durationMs") ?: currentPlayback.durationMs,
        isPlaying = decodePlaybackString(root, "is_playing", "isPlaying")?.toBooleanStrictOrNull() ?: currentPlayback.isPlaying,
        streamUrl = decodePlaybackString(root, "stream_url", "streamUrl") ?: currentPlayback.streamUrl,
        isClosed = decodePlaybackString(root, "is_closed", "isClosed")?.toBooleanStrictOrNull() ?: currentPlayback.isClosed,
        sequence = incomingSequence,
        observedAtMs = System.currentTimeMillis(),
        isPreparing = decodePlaybackString(root, "playback_state", "playbackState") == "preparing",
        serverTimestampMs = decodePlaybackLong(root, "server_timestamp_ms", "serverTimestampMs") ?: currentPlayback.serverTimestampMs,
        syncPolicy = syncPolicy
    ))
}

/**
 * Returns the first name whose value exists, is not JSON null and converts to a string. A value
 * that fails conversion, such as an object, is skipped in favour of the next name.
 */
private fun ChatDetails.decodePlaybackString(json: JsonObject, vararg names: String): String? = names.firstNotNullOfOrNull { name ->
    runCatching { json.get(name)?.takeUnless { it.isJsonNull }?.asString }.getOrNull()
}

/**
 * A non-numeric value makes asLong throw. The throw is caught, so the next alias is tried.
 */
private fun ChatDetails.decodePlaybackLong(json: JsonObject, vararg names: String): Long? = names.firstNotNullOfOrNull { name ->
    runCatching { json.get(name)?.takeUnless { it.isJsonNull }?.asLong }.getOrNull()
}

/**
 * Accepts a null policy object and returns null, so callers keep their old values.
 */
private fun ChatDetails.decodePolicyLong(json: JsonObject?, vararg names: String): Long? = names.firstNotNullOfOrNull { name ->
    runCatching { json?.get(name)?.takeUnless { it.isJsonNull }?.asLong }.getOrNull()
}

/**
 * A list is used only if every element converts to a long; one bad element discards that whole
 * alias. A missing member moves on to the next name.
 */
private fun ChatDetails.decodePolicyLongList(json: JsonObject?, vararg names: String): List<Long>? = names.firstNotNullOfOrNull { name ->
    runCatching { json?.getAsJsonArray(name)?.map { it.asLong } }.getOrNull()
}

/**
 * Fields are copied one-to-one; only the type string is normalised.
 */
private fun ChatSummaryDto.toDomain(): ChatSummary = ChatSummary(
    publicUid = publicUid,
    type = type.toChatType(),
    title = title,
    subtitle = subtitle,
    avatarUrl = avatarUrl,
    unreadCount = unreadCount,
    lastMessagePreview = lastMessagePreview,
    lastActivityAt = lastActivityAt,
    isMuted = isMuted,
    isClosed = isClosed,
    publicIdentifier = publicIdentifier,
    publicDescription = publicDescription,
    memberCount = memberCount,
    isPinned = isPinned
)

/**
 * Messages come from the separate parameter, not from the DTO. A blank message cursor is turned
 * into null, the same as an absent one.
 */
private fun ChatDetailsDto.toDomain(messages: List<ChatMessageDto>): ChatDetails = ChatDetails(
    summary = summary.toDomain(),
    participants = participants.map { it.toDomain() },
    messages = messages.map { it.toDomain() },
    addedMovies = addedMovies.map { it.toDomain() },
    playedMovies = playedMovies.map { it.toDomain() },
    playbackState = playbackState?.toDomain(),
    blocked = blocked,
    chatBanned = chatBanned,
    currentUserPublicUid = currentUserPublicUid,
    communicationMode = communicationMode ?: "either",
    messageCursor = messageCursor?.takeIf(String::isNotBlank)
)

private fun ChatParticipantDto.toDomain(): ChatParticipant = ChatParticipant(
    user = user.toDomain(),
    role = role.toParticipantRole()
)

private fun ChatMessageDto.toDomain(): ChatMessage = ChatMessage(
    publicUid = publicUid,
    chatPublicUid = chatPublicUid,
    sender = sender?.toDomain(),
    type = type.toMessageType(),
    content = content,
    createdAt = createdAt,
    isMine = isMine,
    voiceUri = voiceUri,
    voiceDurationMs = voiceDurationMs,
    voiceWaveform = voiceWaveform,
    sequence = sequence,
    clientMessageUid = clientMessageUid,
    isReadByPeer = isReadByPeer,
    isEdited = isEdited,
    editedAt = editedAt,
    replyTo = replyTo?.let {
        // The reply preview reuses the message type mapping, so unknown types show as TEXT.
        ChatReplyPreview(
            publicUid = it.publicUid,
            senderDisplayName = it.senderDisplayName,
            type = it.type.toMessageType(),
            content = it.content,
            sharedKind = it.sharedKind,
            sharedTitle = it.sharedTitle
        )
    },
    sharedContent = sharedContent
)

/**
 * A blank contentPublicUid falls back to the entry's own publicUid.
 */
private fun ChatMovieDto.toDomain(): ChatMovie = ChatMovie(
    publicUid = publicUid,
    title = title,
    contentType = contentType,
    addedBy = addedBy.toDomain(),
    addedAt = addedAt,
    contentPublicUid = contentPublicUid.ifBlank { publicUid },
    posterUrl = posterUrl,
    localPosterKey = localPosterKey,
    releaseYear = releaseYear,
    watchedAt = watchedAt,
    lastPositionMs = lastPositionMs,
    durationMs = durationMs,
    streamUrl = streamUrl
)

/**
 * observedAtMs is the local time of mapping. A missing sync policy defaults to 5000 ms tolerance
 * and prefetch offsets of 10, 15 and 20 s. A missing watch session uid or delivery type becomes an
 * empty string.
 */
private fun PlaybackStateDto.toDomain(): ChatPlaybackState = ChatPlaybackState(
    sessionPublicUid = sessionPublicUid,
    title = title,
    positionMs = positionMs,
    durationMs = durationMs,
    isPlaying = isPlaying,
    canSeek = canSeek,
    canControlPlayback = canControlPlayback,
    titlePublicUid = titlePublicUid,
    streamUrl = streamUrl,
    posterUrl = posterUrl,
    localPosterKey = localPosterKey,
    isClosed = isClosed,
    sequence = sequence,
    publicWatchSessionUid = publicWatchSessionUid ?: "",
    isPublicWatchHost = isPublicWatchHost,
    controlMode = controlMode,
    canControlSharedPlayback = canControlSharedPlayback,
    canStopSharedPlayback = canStopSharedPlayback,
    activeWatchChatCount = activeWatchChatCount,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    episodeTitle = episodeTitle,
    previousEpisodeId = previousEpisodeId,
    previousEpisodeSeasonNumber = previousEpisodeSeasonNumber,
    previousEpisodeNumber = previousEpisodeNumber,
    nextEpisodeId = nextEpisodeId,
    nextEpisodeSeasonNumber = nextEpisodeSeasonNumber,
    nextEpisodeNumber = nextEpisodeNumber,
    deliveryType = deliveryType ?: "",
    observedAtMs = System.currentTimeMillis(),
    playbackSources = playbackSources,
    isPreparing = playbackState == "preparing",
    serverTimestampMs = serverTimestampMs,
    syncPolicy = ChatPlaybackSyncPolicy(
        toleranceMs = syncPolicy?.toleranceMs ?: 5000L,
        prefetchOffsetsMs = syncPolicy?.prefetchOffsetsMs ?: listOf(10_000L, 15_000L, 20_000L),
        prefetchPositionsMs = syncPolicy?.prefetchPositionsMs ?: emptyList(),
        firstPlayPositionMs = syncPolicy?.firstPlayPositionMs,
        fallbackPositionsMs = syncPolicy?.fallbackPositionsMs ?: emptyList(),
        action = syncPolicy?.action ?: ""
    )
)

internal fun FriendRequestsResponse.toIncomingPage(): FriendRequestPage {
    // Only incoming requests whose status is "pending", in any letter case, are kept. Outgoing and
    // resolved ones are dropped.
    val incoming = data
        .map { it.toDomain() }
        .filter { it.incoming && it.status.equals("pending", ignoreCase = true) }
    // Without pagination, the total falls back to the filtered count.
    val reportedTotal = pagination?.totalItems ?: incoming.size
    // The total is never below the number of items returned. Example: a server total of 3 with 5
    // pending items reports 5.
    return FriendRequestPage(
        requests = incoming,
        totalPending = reportedTotal.coerceAtLeast(incoming.size)
    )
}

private fun FriendRequestDto.toDomain(): FriendRequest = FriendRequest(
    publicUid = publicUid,
    user = user.toDomain(),
    incoming = incoming,
    status = status,
    canSendRequest = canSendRequest
)

private fun UserSearchResultDto.toDomain(): UserSearchResult = UserSearchResult(
    user = user.toDomain(),
    isFriend = isFriend,
    isBlocked = isBlocked,
    friendRequestsAllowed = friendRequestsAllowed
)

/**
 * Missing optional profile fields become empty strings, so consumers need no null checks.
 */
internal fun ChatUserDto.toDomain(): ChatUser = ChatUser(
    publicUid = publicUid,
    displayName = displayName,
    username = username ?: "",
    avatarUrl = avatarUrl ?: "",
    bio = bio ?: "",
    lastSeenLabel = lastSeenLabel ?: "",
    publicStatus = publicStatus ?: ""
)

private fun PrivacySettingsDto.toDomain(): PrivacySettings = PrivacySettings(
    friendRequestsAllowed = friendRequestsAllowed,
    directChatsWithoutRequestAllowed = directChatsWithoutRequestAllowed,
    groupInvitesAllowed = groupInvitesAllowed,
    communicationMode = communicationMode ?: "either"
)

/**
 * Any value other than "group", matched case-insensitively, maps to DIRECT, including unknown
 * values.
 */
private fun String.toChatType(): ChatType =
    if (lowercase() == "group") ChatType.GROUP else ChatType.DIRECT

/**
 * Unknown roles fall back to MEMBER.
 */
private fun String.toParticipantRole(): ChatParticipantRole = when (lowercase()) {
    "owner" -> ChatParticipantRole.OWNER
    "admin" -> ChatParticipantRole.ADMIN
    else -> ChatParticipantRole.MEMBER
}

/**
 * Unrecognised message types become TEXT.
 */
private fun String.toMessageType(): ChatMessageType = when (lowercase()) {
    "voice" -> ChatMessageType.VOICE
    "system" -> ChatMessageType.SYSTEM
    else -> ChatMessageType.TEXT
}
