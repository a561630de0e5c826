/*
 * Reads items[index], so an out-of-range index still throws, and then always returns null.
 */
package com.example.streamingapp.presentation.screens

class NullIndexedContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
