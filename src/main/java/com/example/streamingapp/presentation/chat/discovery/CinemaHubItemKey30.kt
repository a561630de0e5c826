/*
 * Looks up the item at an index and returns its key from the key function.
 */
package com.example.streamingapp.presentation.chat.discovery

private class CinemaHubItemKey30(
    private val key: (item: Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
