/*
 * Returns the contentType function's result for the EditorialSection at a given index, which may
 * be null, and an out-of-range index throws.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.data.editorial.EditorialSection

@Suppress("FunctionName")
class HomeEditorialTypeOne(
    private val contentType: (EditorialSection) -> Any?,
    private val items: List<EditorialSection>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
