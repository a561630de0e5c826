/*
 * Same lookup as ItemKey, but returns the content type function's result, which may be null, as
 * with NullContentType.
 */
package com.example.streamingapp.presentation.editorial

// Resolves the lazy-list content type of the item at a given index.
class ItemContentType(private val contentType: Function1<Any, Any?>, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
