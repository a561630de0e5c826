/*
 * Turns an index into a content type by applying contentType to items[index].
 */
package com.example.streamingapp.presentation.chat

internal class DirectChatProfileItemsContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
