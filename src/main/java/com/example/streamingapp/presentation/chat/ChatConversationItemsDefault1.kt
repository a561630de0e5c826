/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.example.streamingapp.presentation.chat

/**
 * Default content type: every item has none.
 */
internal object ChatConversationItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
