/*
 * Entries are added whole and removed by clientUid alone, while listing is scoped to one chat.
 */
package com.example.streamingapp.data.chat

/** Stores outgoing messages whose delivery is still pending. */
interface ChatPendingDeliveryStore {
    fun put(delivery: ChatPendingDelivery)

    fun remove(clientUid: String)

    fun list(chatUid: String): List<ChatPendingDelivery>
}
