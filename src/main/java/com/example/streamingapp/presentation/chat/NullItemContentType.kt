/*
 * A shared content-type function that ignores the item and always yields null.
 */
package com.example.streamingapp.presentation.chat

/** Returns null as the content type of every lazy list item. */
internal object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
