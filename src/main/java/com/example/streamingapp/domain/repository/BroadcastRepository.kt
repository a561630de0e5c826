/*
 * Declares the contract for reading broadcast messages and their read state: fetching all messages
 * or one by id, marking one or all as read, and exposing the unread count as a StateFlow. Pruning
 * and live updates have default no-op bodies, so an implementation must supply only the fetch,
 * mark and count members.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.BroadcastMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

interface BroadcastRepository {
    /**
     * Gets all broadcast messages.
     */
    suspend fun getMessages(): List<BroadcastMessage>
    /**
     * The nullable result allows an absent message without throwing.
     */
    suspend fun getMessage(id: String): BroadcastMessage?

    /**
     * Marks a specific message as read.
     */
    suspend fun markAsRead(id: String)

    /**
     * Marks all messages as read.
     */
    suspend fun markAllAsRead()

    /**
     * Prunes expired broadcasts. Does nothing by default.
     */
    fun pruneExpired(now: Long = System.currentTimeMillis()) {}

    /**
     * StateFlow representing the current count of unread broadcast messages.
     */
    val unreadCount: StateFlow<Int>

    /**
     * Subscribes to live broadcast updates from the source.
     * Implementations that don't support live streaming just return an empty flow.
     */
    val messageUpdates: Flow<List<BroadcastMessage>> get() = emptyFlow()
}
