/*
 * Reloads the editorial shorts feed while keeping the user's focused short. It reads the selected
 * uid from the pager or from saved state, fetches the latest feed and checks the focus against it,
 * fetching the exact detail when the feed alone can't confirm it. It then publishes the new page
 * state, scrolls to the start and saves the restore key. The loading and error flags are Compose
 * states the UI observes, and loading is always cleared in finally.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialFeed
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialShortPageState
import com.example.streamingapp.data.editorial.refreshedEditorialShorts
import com.example.streamingapp.data.editorial.restoredEditorialShortUid
import com.example.streamingapp.data.editorial.verifiedEditorialShortFocus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * savedUids holds repository identity, kind and first uid, so selectedUid can restore the
 * selection when the pager index has no entry.
 */
private class EditorialShortsRefresh(
    private val repository: EditorialRepository,
    private val initialUid: String,
    private val pager: PagerState,
    private val kind: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val entries: State<List<EditorialContent>>,
    private val savedUids: MutableState<List<String>>,
    private val loadMutex: Mutex,
    private val error: MutableState<String?>,
    private val page: MutableState<EditorialShortPageState>,
) {
    suspend fun refresh() {
        // loadMutex serializes refreshes: a second call waits for the running one, so two loads
        // never write page at once.
        loadMutex.withLock {
            loading.value = true
            error.value = null
            try {
                // A blank kind is passed as null rather than as the blank string.
                val latest = repository.shorts(kind = kind.value.takeUnless { it.isBlank() })
                val expectedOldUid = selectedUid()
                var verifiedNewUid = verifyFocus(latest, expectedOldUid)
                // The selection may move while loading; verify again against the current one.
                val currentOldUid = selectedUid()
                if (currentOldUid != expectedOldUid) {
                    verifiedNewUid = verifyFocus(latest, currentOldUid)
                    // verifyFocus may suspend on a detail request, so the selection is checked a
                    // third time; if it moved again, the refresh stops with an error and leaves
                    // page unchanged.
                    if (selectedUid() != currentOldUid) {
                        error.value = "انتخاب ویدیو تغییر کرد؛ برای تازه\u200cسازی دوباره تلاش کنید."
                        return@withLock
                    }
                }
                // Scroll target 0 matches the first item's uid recorded in savedUids below.
                pager.requestScrollToPage(0)
                page.value = refreshedEditorialShorts(latest, verifiedNewUid)
                savedUids.value = listOf(
                    repository.identityKey,
                    kind.value,
                    page.value.items.firstOrNull()?.uid ?: "",
                )
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so it isn't reported as a refresh failure.
                throw cause
            } catch (_: Exception) {
                error.value = "تازه\u200cسازی ویدیوها انجام نشد؛ دوباره تلاش کنید."
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * Falls back to the saved key when the current page index is outside entries, for example when
     * entries is empty.
     */
    private fun selectedUid(): String? = entries.value.getOrNull(pager.currentPage)?.uid
        ?: restoredEditorialShortUid(savedUids.value, repository.identityKey, kind.value, initialUid)

    /**
     * Checks the feed alone first. A detail fetch failure yields null rather than aborting the
     * refresh.
     */
    private suspend fun verifyFocus(latest: EditorialFeed, oldUid: String?): EditorialContent? {
        val verifiedFromPage = verifiedEditorialShortFocus(
            feed = latest,
            uid = oldUid,
            kind = kind.value,
            detail = null,
        )
        if (verifiedFromPage != null) return verifiedFromPage
        if (oldUid == null) {
            return verifiedEditorialShortFocus(
                feed = latest,
                uid = oldUid,
                kind = kind.value,
                detail = null,
            )
        }
        val exactDetail = try {
            repository.detail(oldUid)
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            null
        }
        return verifiedEditorialShortFocus(
            feed = latest,
            uid = oldUid,
            kind = kind.value,
            detail = exactDetail,
        )
    }
}
