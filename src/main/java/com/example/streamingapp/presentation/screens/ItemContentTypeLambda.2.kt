/*
 * Turns a per-item content-type function into an index-based one; an index outside items throws on
 * the list access.
 */
package com.example.streamingapp.presentation.screens

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
