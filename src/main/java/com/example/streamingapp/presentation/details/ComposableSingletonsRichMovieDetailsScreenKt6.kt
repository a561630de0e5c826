/*
 * Holds one lazy-list item that shows a suggestion chip with an empty click handler and takes its
 * label from lambda-5 in the shared holder.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SuggestionChip
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RichMovieDetailsScreenKt$6` {
    val `lambda-6`: @Composable LazyItemScope.() -> Unit = {
        SuggestionChip(
            onClick = {},
            label = `ComposableSingletons$RichMovieDetailsScreenKt`.`lambda-5`
        )
    }
}
