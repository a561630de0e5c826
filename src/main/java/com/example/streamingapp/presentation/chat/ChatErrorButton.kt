/*
 * Shows the error text as the label of a text button in a lazy list row. Clicking the button calls
 * onRefresh, and the scope argument is not used.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

// List item with a text button that shows the error and refreshes on click
class ChatErrorButton(private val onRefresh: () -> Unit, private val error: String) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TextButton(onClick = onRefresh) { Text(error) }
    }
}
