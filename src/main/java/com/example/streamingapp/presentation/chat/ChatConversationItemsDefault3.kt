/*
 * Turns an index-based content-type lookup into a call on the item at that index.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationItemsDefault3<T>(
    private val contentType: Function1<T?, Any?>,
    private val items: List<T?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
