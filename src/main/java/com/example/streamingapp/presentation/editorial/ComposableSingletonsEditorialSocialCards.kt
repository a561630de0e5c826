/*
 * Holds two fixed Persian labels for the social cards as shared row-scoped composable lambdas,
 * each one instance reused by every row-content slot that takes it.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the social cards.
object ComposableSingletonsEditorialSocialCardLabelsKt {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = "نمایش بیشتر دسته‌بندی‌ها"
        )
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            text = "همهٔ پست‌ها و ریلزها"
        )
    }
}
