/*
 * Maps a list index to the content type of the item at that index. An index outside the list
 * throws.
 */
package com.example.streamingapp.presentation.editorial

class ItemContentTypeLambda(
    val contentType: (Any?) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(it: Int) = contentType(items[it])
}
