/*
 * A shared key function that ignores its argument and always yields null.
 */
package com.example.streamingapp.presentation.chat

/** Returns null for every lazy list item. */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
