/*
 * Turns an item-to-content-type function into an index-based lookup over a captured item list.
 */
package com.example.streamingapp.presentation.chat.discovery

/** Resolves the lazy list content type for the profile sheet item at the given index. */
class ProfileSheetContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? {
        // A null item is passed to contentType as it is.
        return contentType(
            items[index]
        )
    }
}
