/*
 * Just before a keyboard animation starts, finds where the last visible chat message sits in the
 * list, stores it as the anchor, and raises a resizing flag. A stable anchor, when set, is reused
 * instead of a fresh one. Dispatch continues to child views.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

class ImeAnimationCallback internal constructor(
    private val messageListState: LazyListState,
    private val stableKeyboardAnchorState: MutableState<Triple<Int, Int, Int>?>,
    private val keyboardAnchorState: MutableState<Triple<Int, Int, Int>?>,
    private val keyboardResizingState: MutableState<Boolean>
) : WindowInsetsAnimationCompat.Callback(
    WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
) {
    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        // Inset animations without the IME type return here and leave both states unchanged.
        if (animation.typeMask and WindowInsetsCompat.Type.ime() == 0) return
        // Worked example: viewportEndOffset 1000, item offset 700, size 200 gives a bottom
        // distance of 100.
        val layoutInfo = messageListState.layoutInfo
        // Anchor: index, distance from the viewport bottom and size of the last visible message item.
        keyboardAnchorState.value =
            stableKeyboardAnchorState.value ?: layoutInfo.visibleItemsInfo
                .lastOrNull { item ->
                    val key = item.key as? String
                    // Non-String keys, the "older-messages" row and "date-" rows are skipped; if
                    // nothing qualifies, the anchor becomes null.
                    key != null && key != "older-messages" && !key.startsWith("date-")
                }
                ?.let { item ->
                    Triple(
                        item.index,
                        layoutInfo.viewportEndOffset - item.offset - item.size,
                        item.size
                    )
                }
        // Set after the anchor is written; nothing in this class clears it.
        keyboardResizingState.value = true
    }

    /**
     * Insets are returned unchanged.
     */
    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: List<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat = insets
}
