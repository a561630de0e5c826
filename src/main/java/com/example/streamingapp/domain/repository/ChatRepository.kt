/*
 * Defines the chat data contract covering friends, friend requests, conversations, messages,
 * shared playback, privacy and blocking. Many members carry default bodies: some throw
 * UnsupportedOperationException or IllegalStateException until overridden, while others return
 * empty values or delegate to sibling methods. The playback defaults form a chain: heartbeat
 * reuses updateChatPlayback and ready reuses getChatDetails. Overriding those two therefore also
 * enables the heartbeat and ready defaults.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.model.chat.ChatBanStatus
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessagePage
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.domain.model.chat.FriendRequestPage
import com.example.streamingapp.domain.model.chat.GroupMemberActionState
import com.example.streamingapp.domain.model.chat.PrivacySettings
import com.example.streamingapp.domain.model.chat.UserSearchResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

interface ChatRepository {
    suspend fun getFriends(): List<UserSearchResult>
    suspend fun getBanStatus(): ChatBanStatus
    suspend fun searchUsers(query: String): List<UserSearchResult>
    suspend fun getIncomingFriendRequests(): List<FriendRequest>
    suspend fun getSentFriendRequests(): List<FriendRequest>
    suspend fun getIncomingFriendRequestsPage(): FriendRequestPage {
        // The default page is built from the full incoming list, keeping only incoming requests
        // whose status equals "pending" ignoring case, so "Pending" passes and "accepted" is
        // dropped.
        val items = getIncomingFriendRequests()
            .filter { it.incoming && it.status.equals("pending", ignoreCase = true) }
        return FriendRequestPage(items)
    }
    suspend fun cancelFriendRequest(requestPublicUid: String) {
        // error() throws IllegalStateException, so cancelling fails loudly rather than silently
        // doing nothing.
        error("Request cancellation unavailable")
    }
    suspend fun sendFriendRequest(recipientPublicUid: String)
    suspend fun acceptFriendRequest(requestPublicUid: String)
    suspend fun rejectFriendRequest(requestPublicUid: String)
    suspend fun editTextMessage(chatPublicUid: String, messagePublicUid: String, content: String): ChatMessage {
        throw UnsupportedOperationException("Editing messages requires a repository adapter")
    }
    /**
     * By default it reports false, meaning nothing was discarded.
     */
    suspend fun discardDirectChatIfEmpty(chatPublicUid: String): Boolean = false
    suspend fun getChats(filter: ChatFilter = ChatFilter.ALL): List<ChatSummary>
    suspend fun getChatDetails(chatPublicUid: String): ChatDetails
    suspend fun getGroupMemberActions(chatPublicUid: String): List<GroupMemberActionState> = emptyList()
    /**
     * By default it returns an empty page whose second value is null, so loading older messages
     * yields nothing.
     */
    suspend fun getOlderMessages(chatPublicUid: String, before: String): ChatMessagePage = ChatMessagePage(emptyList(), null)
    suspend fun markChatAsRead(chatPublicUid: String)
    suspend fun setChatMuted(chatPublicUid: String, muted: Boolean): ChatDetails
    suspend fun setChatBlocked(chatPublicUid: String, blocked: Boolean)
    suspend fun deleteChat(chatPublicUid: String, twoSided: Boolean) {
        throw UnsupportedOperationException("Conversation deletion requires a repository adapter")
    }
    suspend fun setChatPinned(chatPublicUid: String, pinned: Boolean) {
        throw UnsupportedOperationException("Conversation pinning requires a repository adapter")
    }
    /**
     * By default the clientMessageUid is dropped and the call goes to the three-argument overload.
     */
    suspend fun sendTextMessage(
        chatPublicUid: String,
        content: String,
        replyToMessagePublicUid: String?,
        clientMessageUid: String
    ): ChatMessage = sendTextMessage(chatPublicUid, content, replyToMessagePublicUid)

    suspend fun sendTextMessage(
        chatPublicUid: String,
        content: String,
        replyToMessagePublicUid: String? = null
    ): ChatMessage

    /**
     * By default the clientMessageUid is ignored and the call goes to the overload without it.
     */
    suspend fun sendVoiceMessage(
        chatPublicUid: String,
        localVoiceUri: String,
        durationMs: Long,
        clientMessageUid: String
    ): ChatMessage = sendVoiceMessage(chatPublicUid, localVoiceUri, durationMs)

    suspend fun sendVoiceMessage(
        chatPublicUid: String,
        localVoiceUri: String,
        durationMs: Long
    ): ChatMessage

    suspend fun addMovieToChat(
        chatPublicUid: String,
        request: AddMovieToChatRequest
    )

    /**
     * By default it throws, so playback cannot start in a chat until an implementation overrides
     * this.
     */
    suspend fun startChatPlayback(chatPublicUid: String, contentPublicUid: String): ChatDetails {
        throw UnsupportedOperationException("Starting chat playback requires a repository adapter")
    }

    suspend fun updateChatPlayback(
        chatPublicUid: String,
        sequence: Long,
        positionMs: Long,
        isPlaying: Boolean
    ): ChatDetails {
        throw UnsupportedOperationException("Updating chat playback requires a repository adapter")
    }

    /**
     * By default it does nothing and returns Unit, so local playback updates are optional for
     * implementations.
     */
    suspend fun updateLocalChatPlayback(
        chatPublicUid: String,
        sequence: Long,
        positionMs: Long,
        isPlaying: Boolean
    ) = Unit

    suspend fun readyChatPlayback(
        chatPublicUid: String,
        sessionPublicUid: String,
        sequence: Long,
        positionMs: Long
    ): ChatDetails {
        // By default the session, sequence and position are ignored and the chat details are
        // simply reloaded, so any getChatDetails failure propagates.
        return getChatDetails(chatPublicUid)
    }

    suspend fun heartbeatChatPlayback(
        chatPublicUid: String,
        sequence: Long,
        positionMs: Long,
        isPlaying: Boolean
    ): ChatDetails {
        // Every argument is forwarded unchanged, so heartbeats throw just as updateChatPlayback
        // does unless one of the two is overridden.
        return updateChatPlayback(chatPublicUid, sequence, positionMs, isPlaying)
    }

    suspend fun closeChatPlayback(chatPublicUid: String): ChatDetails

    suspend fun getPrivacySettings(): PrivacySettings
    suspend fun updatePrivacySettings(settings: PrivacySettings): PrivacySettings
    suspend fun blockUser(userPublicUid: String)
    suspend fun deleteMessage(chatUid: String, messageUid: String, twoSided: Boolean) {
        // By default it throws, so message deletion fails until an implementation overrides this.
        throw UnsupportedOperationException("Message deletion unavailable")
    }
    /**
     * The default flow completes without emitting, so collectors never receive invalidation
     * signals; chatUid defaults to null.
     */
    fun observeInvalidations(chatUid: String? = null): Flow<Unit> = emptyFlow()
    /**
     * By default there are no queued sends and no cached conversation, so both do nothing.
     */
    suspend fun cancelMessageSends(chatPublicUid: String) = Unit
    suspend fun clearConversationCache(chatPublicUid: String) = Unit
}
