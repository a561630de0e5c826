/*
 * Returns contentType of items[index] from a list of non-null items. The result itself may be
 * null.
 */
package com.example.streamingapp.presentation.screens

class ItemContentTypeLookup2(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
