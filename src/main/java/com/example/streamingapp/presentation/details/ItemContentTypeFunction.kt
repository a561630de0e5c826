/*
 * Turns a list index into a content type by applying contentType to items[index]; an index outside
 * items throws.
 */
package com.example.streamingapp.presentation.details

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
