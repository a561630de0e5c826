/*
 * Stores one reusable row-content composable that shows a fixed label.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Uses the inherited text style because no size or colour is set.
 */
internal val ComposableSingletonsEditorialSocialInteractionsKt6: @Composable RowScope.() -> Unit = {
                    Text(
                        text = "نظرات بیشتر"
                    )
}
