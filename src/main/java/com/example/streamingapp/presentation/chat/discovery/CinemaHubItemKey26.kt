/*
 * Returns the key function's result for the item at a given index.
 */
package com.example.streamingapp.presentation.chat.discovery

private class CinemaHubItemKey26(
    private val key: (item: Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
