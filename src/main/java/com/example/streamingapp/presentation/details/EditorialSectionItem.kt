/*
 * Renders the related editorial block for one movie as a lazy-list item, turning the details
 * screen's data into an EditorialSection for the shared EditorialSectionCards. Only entries whose
 * kind is "PLAYLIST" are shown. The browse callback serves both as load-more and as retry after an
 * error.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.presentation.editorial.EditorialSectionCards

internal class EditorialSectionItem(
    private val movieId: String,
    private val relatedEditorial: List<EditorialContent>,
    private val relatedEditorialPagination: EditorialPagination,
    private val onEditorialContent: (String) -> Unit,
    private val onCollectionClick: (String) -> Unit,
    private val onMovieClick: (String) -> Unit,
    private val onEditorialShort: (String) -> Unit,
    private val onEditorialBrowse: () -> Unit,
    private val relatedEditorialLoading: Boolean,
    private val relatedEditorialError: String?,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Builds a new section on every composition, with an id taken from movieId, so movie "42"
        // gives "related_42"; see-all is turned off and paging runs through onLoadMore.
        EditorialSectionCards(
            section = EditorialSection(
                uid = "related_$movieId",
                title = "دربارهٔ این عنوان در سینما",
                items = relatedEditorial.filter { it.kind == "PLAYLIST" },
                pagination = relatedEditorialPagination,
            ),
            onContent = onEditorialContent,
            onPlaylist = onCollectionClick,
            onTitle = onMovieClick,
            onShort = onEditorialShort,
            showAll = false,
            onLoadMore = onEditorialBrowse,
            loadingMore = relatedEditorialLoading,
        )
        // When an error message is present, it appears as a tappable button that calls the same
        // browse callback as load-more; the button is disabled while a load runs, so a retry
        // cannot start a second one.
        relatedEditorialError?.let { msg ->
            TextButton(
                onClick = onEditorialBrowse,
                enabled = !relatedEditorialLoading,
            ) {
                Text(msg)
            }
        }
    }
}
