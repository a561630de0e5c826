/*
 * Bundles the arguments of openSection into a no-argument function object so it can serve as a
 * click handler; each invocation calls openSection with the stored scope, motion policy, list
 * state and offsets plus the anchor's block index.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListState

import com.example.streamingapp.presentation.performance.MotionPolicy

import kotlinx.coroutines.CoroutineScope

internal class ComparisonSectionClick(
    private val anchor: ComparisonSectionAnchor,
    private val scope: CoroutineScope,
    private val motion: MotionPolicy,
    private val list: LazyListState,
    private val blockOffset: Int,
    private val stickyClearance: Int
) : Function0<Unit> {
    /**
     * blockIndex is read from the anchor at click time, not at construction.
     */
    override fun invoke() {
        com.example.streamingapp.presentation.editorial.openSection(
            scope,
            motion,
            list,
            blockOffset,
            stickyClearance,
            anchor.blockIndex
        )
    }
}
