/*
 * Stores a reusable lazy-list item that draws a full-width indeterminate progress bar.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

/**
 * Same content as ComposableSingletonsEditorialSocialInteractionsKt3 but a separate instance.
 */
internal val ComposableSingletonsEditorialSocialInteractionsKt7: @Composable LazyItemScope.() -> Unit = {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
}
