package com.example.streamingapp.data.repository

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.domain.model.BroadcastMessage
import com.example.streamingapp.domain.repository.BroadcastRepository
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NetworkBroadcastRepository(
    private val api: StreamingApi,
    private val identityProvider: () -> String?,
    private val tokenProvider: () -> String?,
) : BroadcastRepository {

    private val unreadCountFlow = MutableStateFlow(0)
    override val unreadCount: StateFlow<Int> = unreadCountFlow.asStateFlow()

    private var cache: List<BroadcastMessage> = emptyList()
    private val _messageUpdates = MutableStateFlow<List<BroadcastMessage>>(emptyList())
    override val messageUpdates: StateFlow<List<BroadcastMessage>> = _messageUpdates.asStateFlow()
    private var cacheIdentity: String? = identityProvider()
    private val refreshTicket = AtomicLong()

    constructor(
        authStore: AuthStore,
        api: StreamingApi = NetworkModule.createApi(tokenProvider = authStore::getToken),
    ) : this(
        api = api,
        identityProvider = authStore::identityKey,
        tokenProvider = authStore::getToken,
    )

    private fun publish(messages: List<BroadcastMessage>) {
        cache = messages
        _messageUpdates.value = messages
        unreadCountFlow.value = messages.count { !it.isRead }
    }

    override fun pruneExpired(now: Long) {
        if (cacheIdentity != identityProvider() || tokenProvider().isNullOrBlank()) {
            cacheIdentity = identityProvider()
            publish(emptyList())
        } else {
            publish(cache.filterNot { it.expireAtMs?.let { expireAt -> expireAt <= now } == true })
        }
    }

    override suspend fun getMessages(): List<BroadcastMessage> {
        pruneExpired()
        val initialIdentity = identityProvider()
        val initialToken = tokenProvider() ?: return emptyList()
        val attempt = refreshTicket.incrementAndGet()
        val response = api.broadcasts()
        val latest = response.items.orEmpty().map { it.toDomain() }
            .sortedWith(compareByDescending<BroadcastMessage> { it.isImportant }.thenByDescending { it.createdAt })
            .filterNot { it.expireAtMs?.let { expireAt -> expireAt <= System.currentTimeMillis() } == true }
        if (initialIdentity != identityProvider() || initialToken != tokenProvider()) return emptyList()
        // A newer refresh was started meanwhile; leave the cache to it, but still return this result.
        if (attempt != refreshTicket.get()) return latest
        cacheIdentity = initialIdentity
        publish(latest)
        return cache
    }

    override suspend fun getMessage(id: String): BroadcastMessage? = getMessages().firstOrNull { it.id == id }

    override suspend fun markAsRead(id: String) {
        val initialIdentity = identityProvider()
        val initialToken = tokenProvider()
        api.markBroadcastRead(id)
        if (initialIdentity != identityProvider() || initialToken != tokenProvider()) return
        val updated = cache.map { if (it.id == id) it.copy(isRead = true) else it }
        publish(updated)
    }

    override suspend fun markAllAsRead() {
        val initialIdentity = identityProvider()
        val initialToken = tokenProvider()
        getMessages().filterNot { it.isRead }.forEach {
            if (initialIdentity != identityProvider() || initialToken != tokenProvider()) return
            api.markBroadcastRead(it.id)
        }
        if (initialIdentity != identityProvider() || initialToken != tokenProvider()) return
        val updated = cache.map { it.copy(isRead = true) }
        publish(updated)
    }
}
