/*
 * Wraps a load callback as a composable lazy-list item that shows a single text button.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class ProfileSheetLoadButton(
    private val onLoadActivity: () -> Unit
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // A click forwards straight to onLoadActivity. This class keeps no state of its own.
        TextButton(onClick = onLoadActivity) {
            Text("Load activity")
        }
    }
}
