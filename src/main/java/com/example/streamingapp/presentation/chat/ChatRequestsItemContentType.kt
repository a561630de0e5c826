/*
 * Adapts a per-request content-type function to an index lookup over a fixed list; a null result
 * is passed through unchanged.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.FriendRequest

// Maps an item index to the content type of the item at that index
class ChatRequestsItemContentType(
    private val contentType: (FriendRequest) -> Any?,
    private val items: List<FriendRequest>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
