/*
 * Keeps one row-scoped lambda that renders a fixed Persian label. Because it is a stored value,
 * every caller gets the same instance.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RichMovieDetailsScreenKt$8` {
    val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text("مشاهده همه")
    }
}
