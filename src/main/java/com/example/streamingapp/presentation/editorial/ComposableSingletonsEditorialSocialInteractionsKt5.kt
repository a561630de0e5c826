/*
 * Stores one reusable row-content composable that shows a short fixed label.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * The 10sp font size overrides the inherited text style, which keeps the label small.
 */
internal val ComposableSingletonsEditorialSocialInteractionsKt5: @Composable RowScope.() -> Unit = {
                    Text(
                        text = "پاسخ",
                        fontSize = 10.sp
                    )
}
