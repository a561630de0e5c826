/*
 * Supplies a content-type function that returns null for every item.
 */
package com.example.streamingapp.presentation.editorial

// Content type for list items that have no specific type.
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
