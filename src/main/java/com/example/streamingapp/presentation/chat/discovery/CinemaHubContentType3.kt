/*
 * Applies the content-type function to the item at a given index; the result may be null.
 */
package com.example.streamingapp.presentation.chat.discovery

private class CinemaHubContentType3(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
