/*
 * Returns the content type for the item at an index, which may be null.
 */
package com.example.streamingapp.presentation.chat.discovery

private class CinemaHubContentType31(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
