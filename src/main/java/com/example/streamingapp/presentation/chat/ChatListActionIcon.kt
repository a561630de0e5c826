/*
 * Draws a small tinted icon for a chat list action: the instance holds the vector and action, and
 * invoking it inside a composition emits a 21dp Icon.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

private class ChatListActionIcon(private val icon: ImageVector, private val action: ChatListAction) {
    @Composable
    operator fun invoke() {
        // Only PIN gets the theme's primary color; every other action falls back to the error
        // color.
        val color = if (action == ChatListAction.PIN) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(21.dp),
            tint = color,
        )
    }
}
