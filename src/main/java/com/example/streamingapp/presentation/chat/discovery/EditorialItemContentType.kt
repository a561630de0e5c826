/*
 * Maps index i to contentType(items[i]); indices outside the items list throw.
 */
package com.example.streamingapp.presentation.chat.discovery

class EditorialItemContentType(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int) = contentType(items[i])
}
