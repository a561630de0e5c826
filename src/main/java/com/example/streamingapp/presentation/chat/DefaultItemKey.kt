/*
 * Ignores its argument and returns null for every item.
 */
package com.example.streamingapp.presentation.chat

// Default content type: every item gets the same null type
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
