/*
 * Works like ChatItemKey but for content types. Index 0 yields contentType(items[0]), so rows that
 * the function maps to equal values share a type.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

// Maps an item index to the content type of the item at that index
class ChatItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<ChatSummary>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
