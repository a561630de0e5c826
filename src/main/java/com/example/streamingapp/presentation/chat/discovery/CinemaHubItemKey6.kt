/*
 * Turns a list index into a key by passing that item to the key function.
 */
package com.example.streamingapp.presentation.chat.discovery

private class CinemaHubItemKey6(
    private val key: (item: Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
