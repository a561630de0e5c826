/*
 * Shows the bio across the full width with a 20dp side inset, the same inset as the action row, in
 * the theme's onSurfaceVariant color.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.DirectChatBio(
    bio: String,
) {
    // No line cap is set, so a long bio wraps onto as many lines as it needs.
    Text(
        text = bio,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
