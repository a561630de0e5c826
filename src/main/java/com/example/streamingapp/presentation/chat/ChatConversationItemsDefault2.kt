/*
 * Maps a list index to a key by applying key to that item.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationItemsDefault2<T>(
    private val key: Function1<T?, Any?>,
    private val items: List<T?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items.get(index))
}
