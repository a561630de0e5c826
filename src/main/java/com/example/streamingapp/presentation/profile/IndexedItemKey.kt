/*
 * Turns a key function that takes an index and a section into the index-only key lambda that lazy
 * lists expect, after looking up items[index].
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.PrivacyPolicySection

internal class IndexedItemKey(
    private val key: (index: Int, item: PrivacyPolicySection) -> Any,
    private val items: List<PrivacyPolicySection>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
