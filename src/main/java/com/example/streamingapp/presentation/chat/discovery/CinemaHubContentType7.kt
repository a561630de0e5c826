/*
 * Returns the content-type function's result for the item at a given index, which can be null.
 */
package com.example.streamingapp.presentation.chat.discovery

private class CinemaHubContentType7(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
