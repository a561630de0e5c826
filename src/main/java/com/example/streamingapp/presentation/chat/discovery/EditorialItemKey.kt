/*
 * Maps index i to the key of items[i]; out-of-range indices throw.
 */
package com.example.streamingapp.presentation.chat.discovery

class EditorialItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
