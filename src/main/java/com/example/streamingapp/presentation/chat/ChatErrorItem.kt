/*
 * Renders an error message as a plain text row in a lazy list, padded by 12 dp on every side and
 * tinted with the theme's error color. Unlike ChatErrorButton, it offers no retry action.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// List item showing the error text in the error color
class ChatErrorItem(private val error: String) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = error,
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.error
        )
    }
}
