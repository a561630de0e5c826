/*
 * Turns a per-item key function into an index-based one by looking up items[index]. An index
 * outside the list throws.
 */
package com.example.streamingapp.presentation.screens

@Suppress("DEPRECATION")
internal class ItemKeyFunction(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
