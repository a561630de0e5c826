/*
 * Maps a list index to the content type that contentType computes for that item.
 */
package com.example.streamingapp.presentation.chat.discovery

private class PublicListsItemContentType11(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
