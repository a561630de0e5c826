/*
 * Stores a single row-scoped lambda that draws one fixed Persian label. It is created once when
 * the object first loads.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RichMovieDetailsScreenKt$9` {
    val `lambda-9`: @Composable RowScope.() -> Unit = {
        Text("نمایش بیشتر")
    }
}
