/*
 * Orders lazy-list item snapshots by their position index, smallest first, so sorting a set of
 * items puts them in list order; equal indices compare as zero.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListItemInfo

import kotlin.comparisons.compareValues

/** [LazyListItemInfo]를 index 오름차순으로 비교한다. */
class ByIndexComparator : Comparator<LazyListItemInfo> {
    override fun compare(a: LazyListItemInfo, b: LazyListItemInfo): Int =
        compareValues(a.index, b.index)
}
