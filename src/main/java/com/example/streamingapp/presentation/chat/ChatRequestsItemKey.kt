/*
 * Adapts a per-request key function to an index lookup over a fixed list; an index out of range
 * throws.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.FriendRequest

// Maps an item index to the key of the item at that index
class ChatRequestsItemKey(
    private val key: (FriendRequest) -> Any,
    private val items: List<FriendRequest>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
