/*
 * Applies key to items[index] for a list of non-null items. Out-of-range indices throw.
 */
package com.example.streamingapp.presentation.screens

class ItemKeyLookup2(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
