/*
 * Turns an index into the content type of the item at that position; an index outside items
 * throws.
 */
package com.example.streamingapp.presentation.trend

import com.example.streamingapp.domain.trend.TrendInsightItem

class ItemContentTypeFunction(
    private val contentType: (TrendInsightItem) -> Any?,
    private val items: List<TrendInsightItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
