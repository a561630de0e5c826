/*
 * Builds a content lambda for BoxWithConstraints that shows an editorial playlist template,
 * passing the box's measured maxWidth so the template can size itself to the space it gets.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.data.editorial.EditorialContent

internal fun compactPlaylistCell(
    content: EditorialContent,
    variant: String,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    EditorialPlaylistTemplate(
        content,
        variant, maxWidth, onPlaylist,
        onTitle,
    )
}
