/*
 * Builds a remembered, paged list of playlist items for one section variant and loads more pages
 * from the repository on demand. Each composition reconciles the stored page state with the
 * current matching sources and commits it after composition. The result is exposed with callbacks
 * for near-end scrolling and for retry.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.data.editorial.PlaylistTemplatePageState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

@Composable
fun rememberPlaylistTemplatePages(
    section: EditorialSection,
    sources: List<EditorialSection>,
    repository: EditorialRepository?,
): PlaylistTemplatePages {
    // Only playlist sources that share this section's variant are grouped; if there are none, the
    // section alone is used.
    val groupedVariants =
        sources.filter { it.kind == "PLAYLIST" && it.variant == section.variant }.ifEmpty { listOf(section) }
    val scope = rememberCoroutineScope()
    // Page, loading and error state all reset whenever the variant or the repository identity
    // changes.
    var pageState by remember(section.variant, repository?.identityKey) {
        mutableStateOf(PlaylistTemplatePageState())
    }
    val visible = pageState.reconcile(groupedVariants)
    // Commit the reconciled state after composition instead of writing state while composing.
    SideEffect {
        if (pageState != visible) pageState = visible
    }
    var isLoading by remember(section.variant, repository?.identityKey) { mutableStateOf(false) }
    var error by remember(section.variant, repository?.identityKey) { mutableStateOf<String?>(null) }

    fun load() {
        // Skips overlapping requests; a null next source means every source is exhausted.
        if (isLoading || repository == null) return
        val next = visible.nextSource ?: return
        val (userId, syntheticCursor) = next
        isLoading = true
        scope.launch {
            try {
                val page = repository.section(userId, syntheticCursor)
                // Appends onto the latest stored state rather than the visible snapshot captured
                // when the load started.
                pageState = pageState.append(next, page)
                error = null
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) {
                error = "دریافت پلی‌لیست‌های بیشتر انجام نشد؛ دوباره تلاش کنید."
            } finally {
                isLoading = false
            }
        }
    }

    return PlaylistTemplatePages(
        items = visible.items,
        error = error,
        requestKey = visible.nextSource.toString(),
        onPage = { lastVisibleIndex ->
            if (lastVisibleIndex >= visible.items.lastIndex - 1 && error == null) load()
        },
        retry = ::load,
    )
}
