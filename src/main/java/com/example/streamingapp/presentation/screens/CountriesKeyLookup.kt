/*
 * Maps a list index to a key by applying key to the item stored there.
 */
package com.example.streamingapp.presentation.screens

internal class CountriesKeyLookup(
    private val key: Function1<Any?, Any>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
