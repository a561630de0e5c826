/*
 * Accepts any item, including null, and ignores it, so every item gets the same null result.
 */
package com.example.streamingapp.presentation.chat

// Default content type for list items: always null
class ChatItemsNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
