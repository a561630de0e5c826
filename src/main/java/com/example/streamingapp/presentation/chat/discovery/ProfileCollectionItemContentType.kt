/*
 * Applies the item content-type function to items[index], giving one content type per index.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class ProfileCollectionItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
