/*
 * Turns a list index into a content type. With DefaultItemKey as contentType, every index gives
 * null.
 */
package com.example.streamingapp.presentation.chat

class ContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
