/*
 * Holds one row-scoped content lambda that shows a fixed Persian text label. It is built once and
 * shared.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RichMovieDetailsScreenKt$7` {
    val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text("بیشتر بخوانید")
    }
}
