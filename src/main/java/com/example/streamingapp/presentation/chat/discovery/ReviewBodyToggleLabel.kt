/*
 * Picks the text of a review's expand or collapse control from the caller's MutableState flag, so
 * the label recomposes whenever that flag changes.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ReviewBodyToggleLabel(
    private val bodyExpanded: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // One label is shown while the body is expanded and the other while it is collapsed.
        Text(
            text = if (bodyExpanded.value) {
                "بستن متن"
            } else {
                "بیشتر"
            },
        )
    }
}
