/*
 * Load state that starts as loading with no content, and also carries error text, an unavailable
 * flag, and identity and content keys.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialFeed
import com.example.streamingapp.data.editorial.EditorialLayout
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.UnsupportedEditorialSchema
import java.util.concurrent.CancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import retrofit2.HttpException

data class EditorialLoadState<T>(
    val content: T? = null,
    val loading: Boolean = true,
    val error: String? = null,
    val unavailable: Boolean = false,
    val identity: String = "",
    val contentKey: String = "",
)

/*
 * Loads editorial data for Compose screens as observable load states that carry content, a loading
 * flag, an error message and a not-found flag, each tagged with the repository identity and
 * content key it was read for. A generic loader runs one repository read each time the lifecycle
 * reaches STARTED. It maps HTTP 404 and unsupported schemas to not-found and other failures to a
 * message, then holds the result until cancelled. Layout, detail and related reads wrap it under
 * different keys. The title playlist browser instead keeps one mutable cell that accumulates
 * cursor pages and refuses overlapping loads.
 */
/**
 * Project the state to the current read identity and key. A state that belongs to another identity
 * or key reads as a fresh state for the current one.
 */
fun <T> editorialStateForScope(
    state: EditorialLoadState<T>,
    identity: String,
    key: String
): EditorialLoadState<T> =
    if (state.identity != identity || state.contentKey != key) {
        /**
         * The fresh state keeps the default loading = true, so a scope change reads as loading
         * rather than empty until the new read settles.
         */
        EditorialLoadState(identity = identity, contentKey = key)
    } else state

/**
 * Produces the load state for one key and reruns the read when the repository, key, version or
 * lifecycle owner changes, and again on each return to STARTED.
 */
@Composable
private fun <T> rememberEditorialLoad(
    repository: EditorialRepository,
    key: String,
    version: Int,
    load: suspend () -> T
): State<EditorialLoadState<T>> {
    val lifecycleOwner = LocalLifecycleOwner.current
    val initial = EditorialLoadState<T>(identity = repository.identityKey, contentKey = key)
    return produceState(
        initial,
        repository,
        repository.identityKey,
        key,
        version,
        lifecycleOwner
    ) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Re-projecting first means a restart in the same scope keeps the earlier content
            // visible while loading, but drops content that belongs to another identity or key.
            value = editorialStateForScope(value, repository.identityKey, key).copy(loading = true, error = null)
            try {
                val content = load()
                // A success is built from initial, so it always carries this composition's
                // identity and key and clears any earlier error or not-found.
                value = initial.copy(content = content, loading = false)
            } catch (cancelled: CancellationException) {
                // Rethrown before the generic Exception branch below, which would otherwise
                // swallow it and stop repeatOnLifecycle and produceState from cancelling the
                // block.
                throw cancelled
            } catch (httpError: HttpException) {
                // Only status 404 means not-found; any other HTTP status, such as 500, becomes a
                // retryable message with no content.
                value = if (httpError.code() == 404) {
                    initial.copy(
                        loading = false,
                        unavailable = true
                    )
                } else {
                    initial.copy(
                        loading = false,
                        error = "بارگذاری محتوای سینمایی انجام نشد؛ دوباره تلاش کنید."
                    )
                }
            } catch (schemaError: UnsupportedEditorialSchema) {
                // A schema the repository cannot read is shown the same way as a missing item.
                value = initial.copy(
                    loading = false,
                    unavailable = true
                )
            } catch (error: Exception) {
                // Unlike the branches above, this copies the current value, so content loaded
                // earlier stays visible beside the message.
                value = value.copy(
                    loading = false,
                    error = "ارتباط برقرار نشد؛ دوباره تلاش کنید."
                )
            }
            // Hold the settled state until the lifecycle leaves STARTED or the keys change.
            awaitCancellation()
        }
    }.let { state ->
        // Re-project every read so a state of an earlier identity or key never shows.
        remember(repository.identityKey, key, state) {
            // The projection runs on every read, so a value settled under an earlier identity
            // reads as a fresh loading state after the repository identity changes.
            derivedStateOf { editorialStateForScope(state.value, repository.identityKey, key) }
        }
    }
}

/**
 * Read the editorial layout of one surface; a changed [version] reloads it.
 */
@Composable
fun rememberEditorialLayout(
    repository: EditorialRepository,
    surface: String,
    version: Int = 0
): State<EditorialLoadState<EditorialLayout>> =
    rememberEditorialLoad(repository, surface, version) { repository.layout(surface) }

/**
 * Reads one content item by uid; a changed version reloads it.
 */
@Composable
fun rememberEditorialDetail(
    repository: EditorialRepository,
    uid: String,
    version: Int = 0
): State<EditorialLoadState<EditorialContent>> =
    rememberEditorialLoad(repository, uid, version) { repository.detail(uid) }

/**
 * Reads the feed related to a title, a playlist or both; a changed version reloads it.
 */
@Composable
fun rememberRelatedEditorial(
    repository: EditorialRepository,
    titleUid: String? = null,
    playlistUid: String? = null,
    version: Int = 0
): State<EditorialLoadState<EditorialFeed>> {
    // Null uids are interpolated as text, so titleUid "a" with no playlist gives the key
    // "related:a:null".
    val key = "related:$titleUid:$playlistUid"
    return rememberEditorialLoad(repository, key, version) {
        repository.related(titleUid, playlistUid)
    }
}

/**
 * Returns the accumulated playlist pages for a title and an action that fetches the next page.
 */
@Composable
fun rememberTitlePlaylistEditorial(
    repository: EditorialRepository,
    titleUid: String
): TitlePlaylistBrowser {
    val key = "title-playlists:$titleUid"
    // One accumulation cell per repository identity and title; it survives lifecycle restarts.
    val state = remember(repository.identityKey, titleUid) {
        mutableStateOf(
            EditorialLoadState<EditorialFeed>(loading = false, identity = repository.identityKey, contentKey = key)
        )
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    /**
     * loadMore launches in the composition's scope, so a pending page request is cancelled when
     * this leaves composition.
     */
    val coroutineScope = rememberCoroutineScope()
    // Load the first page each time the lifecycle reaches STARTED.
    LaunchedEffect(repository, repository.identityKey, titleUid, lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each restart reloads from the first page and replaces the accumulated items.
            loadTitlePlaylists(repository, titleUid, state, refresh = true)
            // Keep the result until the lifecycle leaves STARTED.
            awaitCancellation()
        }
    }
    return TitlePlaylistBrowser(
        state = playlistState(state),
        loadMore = {
            coroutineScope.launch {
                // With no content yet, for example after a failed or not-found first load, "more"
                // retries the first page instead of doing nothing.
                loadTitlePlaylists(repository, titleUid, state, refresh = playlistState(state).content == null)
            }
        }
    )
}

/**
 * Every read goes through the cell, so after the suspending request the merge sees the latest
 * value.
 */
private suspend fun loadTitlePlaylists(
    repository: EditorialRepository,
    titleUid: String,
    state: MutableState<EditorialLoadState<EditorialFeed>>,
    refresh: Boolean
) {
    // Overlapping loads are refused, so "more" is ignored while any request is in flight.
    if (playlistState(state).loading) return
    val pagination = playlistState(state).content?.pagination
    // A next-page load proceeds only when the last page reported hasMore; with no content or no
    // pagination it stops here.
    if (!refresh && pagination?.hasMore != true) return
    setPlaylistState(
        state,
        playlistState(state).copy(loading = true, error = null)
    )
    try {
        val page = repository.titlePlaylists(
            titleUid,
            // A failed next-page request leaves the content, and so its cursor, unchanged.
            if (refresh) null else playlistState(state).content?.pagination?.nextCursor
        )
        val priorItems = if (refresh) emptyList() else playlistState(state).content?.items.orEmpty()
        // distinctBy keeps the first occurrence, so prior [A, B] and page [B, C] merge to [A, B,
        // C]. The new page's pagination replaces the old one and advances the cursor.
        val merged = (priorItems + page.items).distinctBy { it.canonicalPlaylistUid }
        setPlaylistState(
            state,
            playlistState(state).copy(
            content = page.copy(items = merged),
            loading = false,
            unavailable = false
        )
        )
    } catch (cancelled: CancellationException) {
        // Clearing loading is needed because the cell outlives the lifecycle, and the guard above
        // would otherwise block every later load.
        setPlaylistState(state, playlistState(state).copy(loading = false))
        throw cancelled
    } catch (httpError: HttpException) {
        // A 404 drops the accumulated content, while other statuses keep it and add a message.
        setPlaylistState(
            state,
            if (httpError.code() == 404) playlistState(state).copy(
                content = null,
                loading = false,
                error = null,
                unavailable = true
            ) else playlistState(state).copy(
                loading = false,
                error = "دریافت پلی\u200cلیست\u200cهای این عنوان انجام نشد؛ دوباره تلاش کنید."
            )
        )
    } catch (schemaError: UnsupportedEditorialSchema) {
        setPlaylistState(
            state,
            playlistState(state).copy(content = null, loading = false, error = null, unavailable = true)
        )
    } catch (error: Exception) {
        // Any other failure keeps the content and its cursor, so "more" can retry the same page.
        setPlaylistState(
            state,
            playlistState(state).copy(loading = false, error = "دریافت پلی\u200cلیست\u200cهای این عنوان انجام نشد؛ دوباره تلاش کنید.")
        )
    }
}

/**
 * Reading value inside composition subscribes the caller to later changes.
 */
private fun playlistState(
    state: MutableState<EditorialLoadState<EditorialFeed>>
): EditorialLoadState<EditorialFeed> = state.value

private fun setPlaylistState(
    state: MutableState<EditorialLoadState<EditorialFeed>>,
    value: EditorialLoadState<EditorialFeed>
) {
    state.value = value
}
