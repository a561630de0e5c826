/*
 * Maps a lazy-list index to a content type by applying contentType to the item stored there.
 */
package com.example.streamingapp.presentation.screens

internal class CountriesContentTypeLookup(
    private val contentType: Function1<Any?, Any>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
