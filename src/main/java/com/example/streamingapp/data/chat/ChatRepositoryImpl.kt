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

/**
 * The invalidations client is optional. When it is absent, observeInvalidations yields a flow that
 * emits nothing.
 */
class ChatRepositoryImpl(
    private val api: ChatApi,
    private val voiceUploads: VoiceUploadSource,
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
    override fun observeInvalidations(chatUid: String): Flow<Unit> =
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
     * the newest lastMessageAt first.
     */
    override suspend fun getChats(filter: ChatFilter): List<ChatSummary> {
        val chats = retryTransientChatRead { api.getChats() }
            .data
            .map { dto -> dto.toDomain() }
            .sortedByDescending { chat -> chat.lastMessageAt }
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
        before: String?,
    ): ChatMessagePage {
        val dto = try {
            // Pages are fixed at 30 messages, and a null before asks for the first page.
            api.getMessages(
                chatPublicUid = chatPublicUid,
                beforePublicUid = before,
                limit = 30,
            )
        } catch (error: HttpException) {
            throw chatAccessFailure(error) ?: error
        }
        return ChatMessagePage(
            messages = dto.data.map(ChatMessageDto::toDomain),
            nextBefore = dto.nextCursor?.takeIf { dto.hasMore && it.isNotBlank() },
        )
    }

    override suspend fun deleteChat(chatPublicUid: String, twoSided: Boolean) {
        api.deleteChat(chatPublicUid, twoSided)
    }

    override suspend fun setChatPinned(chatPublicUid: String, pinned: Boolean) {
        api.pinChat(
            chatPublicUid = chatPublicUid,
            body = PinChatBody(pinned = pinned),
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
            body = MarkChatReadBody(latestMessagePublicUid),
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
                    body = SendTextMessageRequest(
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
                        System.nanoTime() / 1_000_000L + error.retryAfterMillis(),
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
        body = EditTextMessageRequest(content),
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
                    messageType = "voice".toRequestBody("text/plain".toMediaType()),
                    clientMessageUid = clientMessageUid.toRequestBody("text/plain".toMediaType()),
                    durationMs = durationMs.toString().toRequestBody("text/plain".toMediaType()),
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
                    runCatching { voiceUploads.delete(localVoiceUri) }
                }
                streamedMessage
            } catch (error: HttpException) {
                // Same 429 handling as text: the next voice slot becomes max(current slot, now +
                // retry delay).
                if (error.code() == 429) {
                    nextVoiceSendAtMs = maxOf(
                        nextVoiceSendAtMs,
                        System.nanoTime() / 1_000_000L + error.retryAfterMillis(),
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
            body = StartPlaybackBody(
                addedMoviePublicUid = addedMovie.publicUid,
                clientSessionUid = UUID.randomUUID().toString(),
                positionMs = 0L,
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
            body = PlaybackUpdateBody(
                sessionRevision = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                status = if (isPlaying) "playing" else "paused",
                role = "shared",
                commandUid = UUID.randomUUID().toString(),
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
            body = PlaybackUpdateBody(
                sessionRevision = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                status = if (isPlaying) "playing" else "paused",
                role = PLAYBACK_ROLE_LOCAL,
                commandUid = UUID.randomUUID().toString(),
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
            body = PlaybackUpdateBody(
                sessionRevision = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                status = PLAYBACK_STATUS_PAUSED,
                isReady = true,
                clientSessionUid = sessionPublicUid,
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
            body = PlaybackUpdateBody(
                sessionRevision = sequence,
                positionMs = positionMs.coerceAtLeast(0L),
                status = if (isPlaying) "playing" else "paused",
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
            body = FriendRequestActionBody(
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
            body = AddMovieToChatBody(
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
