/*
 * Its Nothing? return type means it can only ever yield null.
 */
package com.example.streamingapp.presentation.chat

// Default content type: every item has none.
object DirectChatProfileInfoNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
