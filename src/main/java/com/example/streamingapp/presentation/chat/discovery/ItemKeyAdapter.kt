/*
 * Wraps a per-person key function so it takes a list index instead, and an index outside the list
 * throws.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.CompatiblePerson

private class ItemKeyAdapter(
    private val key: (CompatiblePerson) -> Any,
    private val items: List<CompatiblePerson>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
