/*
 * Draws a circular owner avatar, showing the remote image when a URL is given and otherwise a
 * person icon on the secondary container color.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

@Composable
fun PlaylistOwnerAvatar(
    name: String,
    avatarUrl: String?,
    modifier: Modifier = Modifier,
) {
    // Null, empty and whitespace-only URLs all count as missing and take the icon branch.
    if (!avatarUrl.isNullOrBlank()) {
        // The key is built from the name alone, so owners sharing a name get the same key.
        MovieBoxImage(
            title = "تصویر $name",
            remoteUrl = avatarUrl,
            stableKey = "playlist-owner-$name",
            modifier = modifier.clip(CircleShape),
        )
    } else {
        // Clipping before the background keeps the fill inside the circle.
        Box(
            modifier = modifier
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "آواتار $name",
                modifier = Modifier.fillMaxSize(.62f),
                tint = MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
    }
}
