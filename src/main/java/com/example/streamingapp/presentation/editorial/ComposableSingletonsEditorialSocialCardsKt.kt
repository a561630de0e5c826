/*
 * Holds four fixed composable lambdas that take a RowScope receiver, so they can only be passed
 * where row content is expected. Keeping them in one object means callers reuse the same instances
 * on every recomposition instead of building new lambdas.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsEditorialSocialCardsKt {
    /**
     * Draws a full-width progress bar; with no progress value given, the Material3 indicator is
     * indeterminate and animates without end.
     */
    @JvmField val lambda_1: @Composable RowScope.() -> Unit = {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
    /**
     * Same content as lambda_1 but a separate instance.
     */
    @JvmField val lambda_2: @Composable RowScope.() -> Unit = {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }

    /**
     * Draws a single fixed label with default text styling.
     */
    @JvmField
    val lambda_3: @Composable RowScope.() -> Unit = {
            androidx.compose.material3.Text(
                text = "همهٔ پست‌ها و ریلزها"
            )
    }

    @JvmField
    val lambda_4: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
                text = "نمایش بیشتر"
            )
    }
}
