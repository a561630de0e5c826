/*
 * Stores one reusable lazy-list item that shows a fixed message line.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Needs a LazyItemScope, so it is placed as an item in a lazy list.
 */
internal val ComposableSingletonsEditorialSocialInteractionsKt4: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = "هنوز پسند ثبت نشده است."
            )
}
