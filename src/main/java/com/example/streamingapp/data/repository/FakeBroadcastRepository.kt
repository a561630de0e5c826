/*
 * Serves broadcast messages from a bundled JSON asset, held in an in-memory list that is read once
 * and then changed by the read-marking methods. Each suspend method waits a fixed delay before
 * acting. The unread count is a StateFlow. It is recomputed from the list, and it is seeded by a
 * coroutine started at construction. Read flags are never written back to the asset, so they reset
 * with each new instance.
 */
package com.example.streamingapp.data.repository

import android.content.Context
import com.example.streamingapp.domain.model.BroadcastMessage
import com.example.streamingapp.domain.model.BroadcastMessageType
import com.example.streamingapp.domain.repository.BroadcastRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class FakeBroadcastRepository(
    private val context: Context
) : BroadcastRepository {

    private val gson = Gson()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _unreadCount = MutableStateFlow(0)
    override val unreadCount: StateFlow<Int> = _unreadCount

    /**
     * Loaded on first access, either by the init coroutine or by a caller, whichever touches it
     * first.
     */
    private val messages: MutableList<BroadcastMessage> by lazy { loadMessages().toMutableList() }

    init {
        // Initial sync of unread count
        scope.launch { refreshUnread() }
    }

    override suspend fun getMessages(): List<BroadcastMessage> {
        delay(400)
        // Returns a sorted copy, newest first; the backing list keeps file order.
        return messages.sortedByDescending { it.createdAt }
    }

    override suspend fun getMessage(id: String): BroadcastMessage? {
        delay(200)
        return messages.firstOrNull { it.id == id }
    }

    override suspend fun markAsRead(id: String) {
        delay(100)
        val index = messages.indexOfFirst { it.id == id }
        // An unknown id changes nothing and leaves the count as it was.
        if (index >= 0) {
            messages[index] = messages[index].copy(isRead = true)
            refreshUnread()
        }
    }

    override suspend fun markAllAsRead() {
        delay(200)
        for (i in messages.indices) {
            messages[i] = messages[i].copy(isRead = true)
        }
        // Every message is now read, so zero equals what refreshUnread would count.
        _unreadCount.value = 0
    }

    private fun refreshUnread() {
        _unreadCount.value = messages.count { !it.isRead }
    }

    private fun loadMessages(): List<BroadcastMessage> {
        return try {
            val json = context.assets.open("mock/broadcasts.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<BroadcastJson>>() {}.type
            // Gson yields null for empty input, hence the empty-list fallback.
            val list: List<BroadcastJson> = gson.fromJson(json, type) ?: emptyList()
            list.map {
                BroadcastMessage(
                    id = it.id,
                    title = it.title,
                    body = it.body,
                    type = BroadcastMessageType.valueOf(it.type),
                    createdAt = it.createdAt,
                    isRead = it.isRead,
                    ctaLabel = it.ctaLabel,
                    ctaDeeplink = it.ctaDeeplink
                )
            }
        } catch (e: Exception) {
            // A missing asset, malformed JSON or a type name that valueOf rejects all end here and
            // give no messages at all.
            emptyList()
        }
    }
}
