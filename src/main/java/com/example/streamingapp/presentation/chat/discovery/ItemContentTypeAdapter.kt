/*
 * Wraps a per-person content-type function so it takes a list index, and null results pass through
 * unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.CompatiblePerson

private class ItemContentTypeAdapter(
    private val contentType: (CompatiblePerson) -> Any?,
    private val items: List<CompatiblePerson>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
