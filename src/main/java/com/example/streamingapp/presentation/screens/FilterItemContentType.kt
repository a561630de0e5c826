/*
 * Turns an item-based content-type function into an index-based one: index i yields
 * contentType(items[i]).
 */
package com.example.streamingapp.presentation.screens

class FilterItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
