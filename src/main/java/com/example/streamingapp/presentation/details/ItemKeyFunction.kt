/*
 * Turns a list index into a key by applying key to items[index]; an index outside items throws.
 */
package com.example.streamingapp.presentation.details

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
