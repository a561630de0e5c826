/*
 * Turns an item-to-key function into an index-to-key lookup over a list captured at construction.
 */
package com.example.streamingapp.presentation.chat.discovery

/** Resolves the lazy list key for the watched title at the given index. */
class TitleItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override operator fun invoke(index: Int): Any {
        // The index must be within the bounds of items, or the list lookup throws.
        return key(
            items[index]
        )
    }
}
