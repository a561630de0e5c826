/*
 * Applies the key function to the EditorialSection at a given index, and an index outside the list
 * throws.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.data.editorial.EditorialSection

@Suppress("FunctionName")
class HomeEditorialKeyOne(
    private val key: (EditorialSection) -> Any,
    private val items: List<EditorialSection>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
