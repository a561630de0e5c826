/*
 * Spreads playlist posters across a Row, each taking an equal weight share at full row height.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialTitle

@Composable
internal fun RowScope.PlaylistReferenceMiniCardPosterRow(
    titles: List<EditorialTitle>,
) {
    // With n titles each poster gets 1/n of the width, for example 3 posters at a third each. An
    // empty list draws nothing.
    titles.forEach { title -> MiniPoster(title, modifier = Modifier.weight(1f).fillMaxHeight()) }
    // A lone poster keeps half the row width.
    if (titles.size == 1) Spacer(Modifier.weight(1f))
}
