/*
 * Stores one reusable lazy-list item that shows a loading bar across the item's width.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

/**
 * The LazyItemScope receiver limits use to item content inside a lazy list.
 */
internal val ComposableSingletonsEditorialSocialInteractionsKt3: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
}
