/*
 * Keeps public groups, live sessions, online watchers and per-group live messages in in-memory
 * collections. Reads return copied lists, so later changes never reach a caller's result. Joining
 * a live session grants chat permission, which sending a live message then requires. Joining a
 * recommended group links it to a chat from a private FakeChatRepository built with the same seed
 * flag.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.data.chat.FakeChatRepository
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveMessage
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// In-memory discovery data; every read and write is guarded by the shared mutex.
class FakePeopleDiscoveryRepository(
    seed: Boolean = true,
) : PeopleDiscoveryRepository {
    /**
     * Held privately, so chats made through joinRecommendedGroup exist only inside this instance.
     */
    private val pairedChatRepository = FakeChatRepository(seed = seed)
    private val mutex = Mutex()
    private val groups = mutableListOf<PublicGroupDiscovery>()
    private val live = mutableListOf<PublicLiveSession>()
    private val watchers = mutableListOf<OnlineWatcher>()
    /**
     * Keyed by group public uid; a group's list is created on its first sent message.
     */
    private val messages = mutableMapOf<String, MutableList<PublicLiveMessage>>()


    override suspend fun getTrendingGroups(): List<PublicGroupDiscovery> = mutex.withLock { groups.toList() }
    override suspend fun getLiveGroups(): List<PublicLiveSession> = mutex.withLock { live.toList() }
    override suspend fun getOnlineWatchers(): List<OnlineWatcher> = mutex.withLock { watchers.toList() }

    override suspend fun joinPublicGroup(groupPublicUid: String): PublicLiveSession = mutex.withLock {
        // The live session must exist, or require throws IllegalArgumentException; a missing
        // discovery entry is simply skipped.
        val index = live.indexOfFirst { it.groupPublicUid == groupPublicUid }
        require(index >= 0) { "Public live group not found" }
        live[index] = live[index].copy(isJoined = true, mayChat = true)
        val discoveryIndex = groups.indexOfFirst { it.publicUid == groupPublicUid }
        if (discoveryIndex >= 0) groups[discoveryIndex] = groups[discoveryIndex].copy(membershipStatus = "member")
        live[index]
    }

    override suspend fun joinRecommendedGroup(groupPublicUid: String): PublicGroupDiscovery = mutex.withLock {
        // Matches either uid field, so a group uid or a discovery public uid both work.
        val index = groups.indexOfFirst { it.groupPublicUid == groupPublicUid || it.publicUid == groupPublicUid }
        require(index >= 0) { "\u06af\u0631\u0648\u0647 \u0639\u0645\u0648\u0645\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f" }
        val discovery = groups[index]
        // Reuse the existing chat or create one in the paired chat repository.
        val chatPublicUid = discovery.chatPublicUid ?: pairedChatRepository.createOrReusePublicGroupChat(discovery.groupPublicUid, discovery.name)
        groups[index] = discovery.copy(membershipStatus = "member", chatPublicUid = chatPublicUid)
        groups[index]
    }

    override suspend fun getPublicLiveMessages(groupPublicUid: String): List<PublicLiveMessage> = mutex.withLock {
        // An unknown group yields an empty list.
        messages[groupPublicUid].orEmpty().toList()
    }

    override suspend fun sendPublicLiveMessage(groupPublicUid: String, content: String): PublicLiveMessage = mutex.withLock {
        val session = live.firstOrNull { it.groupPublicUid == groupPublicUid }
        // Fails both when no session matches (null) and when mayChat is false.
        require(session?.mayChat == true) { "Membership is required" }
        val list = messages.getOrPut(groupPublicUid) { mutableListOf() }
        // Ids count up per group from the list size, so a group's third message gets
        // live-message-3.
        val message = PublicLiveMessage("live-message-${list.size + 1}", "\u0645\u0646", content, true)
        list += message
        message
    }
}
