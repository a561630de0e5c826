/*
 * Maps a list index to the key of the item at that index. An index outside the list throws.
 */
package com.example.streamingapp.presentation.editorial

class ItemKeyLambda(
    val key: (Any) -> Any,
    val items: List<Any>,
) : (Int) -> Any {
    override operator fun invoke(it: Int) = key(items[it])
}
