/*
 * Turns a per-item key function into an index lookup. For index 2 it returns key(items[2]), and an
 * index outside items throws.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

// Maps an item index to the key of the item at that index
class ChatItemKey(
    private val key: (Any) -> Any?,
    private val items: List<ChatSummary>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = key(items[index])
}
