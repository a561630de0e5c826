/*
 * Adapts a per-actor content type selector to a position lookup; an idx outside items throws.
 */
package com.example.streamingapp.presentation.screens

class ActorItemContentTypeAt(
    private val contentType: (ActorItem) -> Any?,
    private val items: List<ActorItem>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
