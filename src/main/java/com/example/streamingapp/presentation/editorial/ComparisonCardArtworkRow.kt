/*
 * Lays out artwork for at most two comparison titles side by side inside a Row, each image taking
 * an equal share of the width and the full height.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.components.MovieBoxImage

internal class ComparisonCardArtworkRow(
    private val content: EditorialContent,
) {

    @Composable
    fun RowScope.ArtworkRow() {
        // Only the first two uids are read. An uid whose lookup returns null is skipped, so the
        // row shows zero, one or two images. With one image, weight 1f fills the whole width.
        content.comparisonTitleUids.take(2).forEach { comparisonUid ->
            val title = content.title(comparisonUid) ?: return@forEach
            // The backdrop is preferred and the poster is the fallback. The description is a fixed
            // prefix plus the title's name.
            MovieBoxImage(
                title.uid,
                "تصویر ${title.title}",
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                remoteUrl = title.backdropUrl ?: title.posterUrl
            )
        }
    }
}
