/*
 * Returns null for every item, whatever value is passed in.
 */
package com.example.streamingapp.presentation.chat.discovery

// Default content type for list items: none.
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
