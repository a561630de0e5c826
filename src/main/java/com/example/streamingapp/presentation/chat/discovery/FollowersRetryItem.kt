/*
 * Builds a lazy-list item that shows the error text inside a text button whose click calls
 * onRetry.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal fun followersRetryItem(
    onRetry: () -> Unit,
    error: String,
): @Composable LazyItemScope.() -> Unit = {
    TextButton(onClick = onRetry) {
        Text(error)
    }
}
