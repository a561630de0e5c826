/*
 * Index-based key lookup: index i yields key(items[i]), and an index out of range throws.
 */
package com.example.streamingapp.presentation.screens

class FilterItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
