/*
 * Converts chat network DTOs into domain models, and adds three helpers for chat requests: a delay
 * calculator for HTTP Retry-After, a message text check, and a merge of live playback JSON into an
 * existing ChatDetails. The mappers fill nullable DTO fields with defaults: "either" for
 * communication mode, empty strings, and a default sync policy. This keeps domain objects free of
 * those nulls. Live playback updates can only patch a ChatDetails that already has a playbackState
 * from the DTO mapping. Fields missing from an update keep their previous values.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.chat.ChatMovie
import com.example.streamingapp.domain.model.chat.ChatParticipant
import com.example.streamingapp.domain.model.chat.ChatParticipantRole
import com.example.streamingapp.domain.model.chat.ChatPlaybackState
import com.example.streamingapp.domain.model.chat.ChatPlaybackSyncPolicy
import com.example.streamingapp.domain.model.chat.ChatReplyPreview
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.model.chat.ChatUser
import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.domain.model.chat.FriendRequestPage
import com.example.streamingapp.domain.model.chat.PrivacySettings
import com.example.streamingapp.domain.model.chat.UserSearchResult
import com.google.gson.JsonObject
import retrofit2.HttpException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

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
    // old value: it becomes false whenever playback_state is not "preparing". receivedAtMs is
    // stamped with the local time on every accepted update.
    return copy(playbackState = currentPlayback.copy(
        positionMs = decodePlaybackLong(root, "position_ms", "positionMs") ?: currentPlayback.positionMs,
        durationMs = decodePlaybackLong(root, "duration_ms", "durationMs") ?: currentPlayback.durationMs,
        isPlaying = decodePlaybackString(root, "is_playing", "isPlaying")?.toBooleanStrictOrNull() ?: currentPlayback.isPlaying,
        streamUrl = decodePlaybackString(root, "stream_url", "streamUrl") ?: currentPlayback.streamUrl,
        isClosed = decodePlaybackString(root, "is_closed", "isClosed")?.toBooleanStrictOrNull() ?: currentPlayback.isClosed,
        sequence = incomingSequence,
        receivedAtMs = System.currentTimeMillis(),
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
    isBlocked = blocked,
    isChatBanned = chatBanned,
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
    id = publicUid,
    title = title,
    contentType = contentType,
    addedBy = addedBy.toDomain(),
    addedAtLabel = addedAt,
    contentPublicUid = contentPublicUid.ifBlank { publicUid },
    posterUrl = posterUrl,
    localPosterKey = localPosterKey,
    releaseYear = releaseYear,
    watchedAtLabel = watchedAt,
    lastPositionMs = lastPositionMs,
    durationMs = durationMs,
    streamUrl = streamUrl
)

/**
 * receivedAtMs is the local time of mapping. A missing sync policy defaults to 5000 ms tolerance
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
    watchSessionUid = publicWatchSessionUid ?: "",
    isPublicWatchHost = isPublicWatchHost,
    controlMode = controlMode,
    canControlSharedPlayback = canControlSharedPlayback,
    canStopSharedPlayback = canStopSharedPlayback,
    activeWatchChatCount = activeWatchChatCount,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    episodeTitle = episodeTitle,
    previousEpisodePublicUid = previousEpisodeId,
    previousEpisodeSeasonNumber = previousEpisodeSeasonNumber,
    previousEpisodeNumber = previousEpisodeNumber,
    nextEpisodePublicUid = nextEpisodeId,
    nextEpisodeSeasonNumber = nextEpisodeSeasonNumber,
    nextEpisodeNumber = nextEpisodeNumber,
    deliveryType = deliveryType ?: "",
    receivedAtMs = System.currentTimeMillis(),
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
        items = incoming,
        totalItems = reportedTotal.coerceAtLeast(incoming.size)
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
