/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package com.example.streamingapp.presentation.chat.discovery

class ProfileEvidenceSecondItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index outside items throws, because the list is indexed directly.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
