/*
 * Adapts a per-item key function to an index lookup; an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.example.streamingapp.presentation.trend

import com.example.streamingapp.domain.trend.TrendInsightItem

class ItemKeyFunction(
    private val key: (TrendInsightItem) -> Any?,
    private val items: List<TrendInsightItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
