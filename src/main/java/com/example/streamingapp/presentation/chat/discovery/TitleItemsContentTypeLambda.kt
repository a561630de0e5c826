/*
 * Turns an item-to-content-type function into an index-based lookup over a list captured at
 * construction.
 */
package com.example.streamingapp.presentation.chat.discovery

/** Resolves the lazy list content type for the watched title at the given index. */
class TitleItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? {
        // A null content type from contentType is returned unchanged.
        return contentType(
            items[index]
        )
    }
}
