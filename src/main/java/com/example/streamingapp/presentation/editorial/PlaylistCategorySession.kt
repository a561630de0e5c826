/*
 * Holds paging and scroll state for playlist categories and their editorial contents in a
 * ViewModel, so the UI reads Compose state that outlives recomposition. Category loads run in
 * viewModelScope and feed acceptCategories, while contents arrive through acceptContents or the
 * per-variant acceptTemplateContents. Template helpers filter the shared contents list by detail
 * variant and cap it by a growing requested window. Scroll positions are plain fields.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistCategoriesPage
import com.example.streamingapp.data.editorial.PlaylistCategory
import com.example.streamingapp.data.editorial.PlaylistCategoryContents
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** Session-scoped paging and playlist-card state that must survive route recomposition. */
class PlaylistCategorySession : ViewModel() {
    // Highest category page a load has been started for, so a page is not requested twice.
    private var attemptedCategoryPage = 0

    var categories by mutableStateOf<List<PlaylistCategory>>(emptyList())
        private set
    var categoryPage by mutableIntStateOf(1)
    var categoryLoadedPage by mutableIntStateOf(0)
        private set
    var categoryMore by mutableStateOf(false)
        private set
    var categoryLoading by mutableStateOf(false)
        internal set
    var categoryError by mutableStateOf(false)
        internal set

    var contents by mutableStateOf<List<EditorialContent>>(emptyList())
        private set
    var contentPage by mutableIntStateOf(1)
    var contentLoadedPage by mutableIntStateOf(0)
        private set
    var contentMore by mutableStateOf(false)
        private set

    /**
     * Per-variant last loaded page, hasMore flag and requested visible count, each keyed by detail
     * variant.
     */
    private val templatePages = mutableStateMapOf<String, Int>()
    private val templateMore = mutableStateMapOf<String, Boolean>()
    private val requested = mutableStateMapOf<String, Int>()
    /**
     * A plain map rather than Compose state, so saving scroll positions does not recompose
     * anything that reads it.
     */
    private val positions = mutableMapOf<String, Pair<Int, Int>>()
    var categoryPosition = 0 to 0
        private set

    fun loadCategories(repository: EditorialRepository, force: Boolean = false) {
        val page = categoryPage
        // A running load always blocks a new one, and force only skips the attempted-page check.
        // Example: with categoryPage at 2 after page 2 was attempted, a call returns unless force
        // is true.
        if (categoryLoading || !force && attemptedCategoryPage >= page) {
            return
        }
        // Recorded before the request, so a failed page is not retried until force is passed.
        attemptedCategoryPage = page
        categoryLoading = true
        categoryError = false
        viewModelScope.launch {
            try {
                // The page is captured before launch, so the response is stored under the page
                // that was requested even if categoryPage changes meanwhile.
                acceptCategories(page, repository.categories(page))
            } catch (cancellation: CancellationException) {
                // Never convert lifecycle cancellation into UI state.
                throw cancellation
            } catch (_: Exception) {
                categoryError = true
            } finally {
                categoryLoading = false
            }
        }
    }

    fun loadOrderedCategories(
        repository: EditorialRepository,
        force: Boolean = false
    ) {
        // Shares the loading and error flags with loadCategories, so neither load can start while
        // the other runs, and nothing is stored here on success.
        if (categoryLoading) return
        categoryLoading = true
        categoryError = false
        viewModelScope.launch {
            try {
                repository.preparePlaylistCategories(force)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) {
                categoryError = true
            } finally {
                categoryLoading = false
            }
        }
    }

    fun templateLoadedPage(variant: String): Int = templatePages[variant] ?: 0

    /**
     * Unseen variants report true, so their first page can still be requested.
     */
    fun templateHasMore(variant: String): Boolean = templateMore[variant] ?: true

    fun acceptTemplateContents(
        variant: String,
        page: Int,
        response: PlaylistCategoryContents
    ) {
        // A first page replaces only this variant's items, and other variants are kept; an item
        // with no detailVariant counts as CINEMATIC_SPOTLIGHT.
        val previous = if (page == 1) {
            contents.filterNot { ((it.playlist?.detailVariant) ?: "CINEMATIC_SPOTLIGHT") == variant }
        } else contents
        val incoming = response.items.filter {
            ((it.playlist?.detailVariant) ?: "CINEMATIC_SPOTLIGHT") == variant
        }
        // distinctBy keeps the first occurrence, so items already held win over incoming
        // duplicates; the key falls back to uid when there is no canonicalPlaylistUid.
        contents = (previous + incoming).distinctBy { it.canonicalPlaylistUid ?: it.uid }
        templatePages[variant] = page
        templateMore[variant] = response.pagination.hasMore
    }

    /**
     * Step size of the visible window: 4 for compact carousels, 10 for every other variant.
     */
    private fun windowSize(variant: String): Int =
        if (variant == "COMPACT_PLAYLIST_CAROUSEL") 4 else 10

    fun templateRequestedCount(variant: String): Int =
        requested[variant] ?: windowSize(variant)

    fun templateItems(variant: String): List<EditorialContent> =
        contents.filter {
            // Only playlists with a canonical id are shown, deduplicated by that id.
            it.kind == "PLAYLIST" && !it.canonicalPlaylistUid.isNullOrBlank() &&
                ((it.playlist?.detailVariant) ?: "CINEMATIC_SPOTLIGHT") == variant
        }.distinctBy { it.canonicalPlaylistUid }

    /**
     * Example: 10 requested with 7 items available gives 7.
     */
    fun templateVisibleCount(variant: String): Int =
        minOf(templateRequestedCount(variant), templateItems(variant).size)

    fun showMoreTemplate(variant: String) {
        // Grows the window by one step. For COMPACT_PLAYLIST_CAROUSEL, the first call sets 4 + 4 =
        // 8.
        requested[variant] = templateRequestedCount(variant) + windowSize(variant)
    }

    fun rememberTemplatePosition(variant: String, index: Int, offset: Int) {
        // Negative values are clamped to 0.
        positions[variant] = index.coerceAtLeast(0) to offset.coerceAtLeast(0)
    }

    fun templatePosition(variant: String): Pair<Int, Int> = positions[variant] ?: 0 to 0

    fun rememberCategoryPosition(index: Int, offset: Int) {
        categoryPosition = index.coerceAtLeast(0) to offset.coerceAtLeast(0)
    }

    fun acceptCategories(page: Int, response: PlaylistCategoriesPage) {
        // Page 1 replaces the list and later pages append to it; deduplication by uid then keeps
        // the earliest copy.
        categories = if (page == 1) response.items else categories + response.items
        categories = categories.distinctBy { it.uid }
        categoryMore = response.pagination.hasMore
        categoryLoadedPage = page
    }

    /**
     * Follows the same replace-or-append rule as acceptCategories, deduplicated by uid only.
     */
    fun acceptContents(page: Int, response: PlaylistCategoryContents) {
        contents = if (page == 1) response.items else contents + response.items
        contents = contents.distinctBy { it.uid }
        contentMore = response.pagination.hasMore
        contentLoadedPage = page
    }
}
