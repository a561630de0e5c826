/*
 * Shows an error message as padded text in the theme's error colour, for use inside a lazy list
 * item.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ErrorItem(error: String) {
    // The message is shown as given, with no fallback when it is empty.
    Text(error,
        modifier = Modifier.padding(16.0.dp),
        color = MaterialTheme.colorScheme.error,
    )
}
