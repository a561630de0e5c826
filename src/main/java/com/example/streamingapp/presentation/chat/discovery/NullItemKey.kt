/*
 * A function object that returns null for every item and ignores its argument.
 */
package com.example.streamingapp.presentation.chat.discovery

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
