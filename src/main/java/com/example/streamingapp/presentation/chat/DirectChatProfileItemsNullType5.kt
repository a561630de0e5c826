/*
 * Returns null for every element, whatever its value or type.
 */
package com.example.streamingapp.presentation.chat

internal object DirectChatProfileItemsNullType5 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
