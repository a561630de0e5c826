/*
 * Turns an item-to-key function into an index-to-key lookup over a captured item list.
 */
package com.example.streamingapp.presentation.chat.discovery

/** Resolves the lazy list key for the profile sheet item at the given index. */
class ProfileSheetKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override operator fun invoke(index: Int): Any {
        // An index outside items throws from the list access.
        return key(
            items[index]
        )
    }
}
