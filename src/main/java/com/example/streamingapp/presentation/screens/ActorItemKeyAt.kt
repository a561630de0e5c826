/*
 * Turns a per-actor key selector into a lookup by index, reading items at idx.
 */
package com.example.streamingapp.presentation.screens

class ActorItemKeyAt(
    private val key: (ActorItem) -> Any?,
    private val items: List<ActorItem>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
