/*
 * Backs a screen for one shared playlist. It loads the playlist with a fresh attribution session,
 * fetches the owner's profile, records a view, and then applies ratings, reactions, saves,
 * comments, creator posts, paging and owner-only edits to one state flow. Every playlist edit
 * passes through mutationMutex, so each repository call and the write after it see the playlist
 * left by the previous edit. Owner-profile and follow work run outside the mutex and are guarded
 * by ownerBusy instead, and each late result checks the playlist uid before writing. Nothing else
 * has any effect until load has stored a playlist, because every action returns early when none is
 * held.
 */
package com.example.streamingapp.presentation.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.social.appendPlaylistReply
import com.example.streamingapp.data.social.updatePlaylistComment
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.model.social.SocialPlaylistComment
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PublicPlaylistViewModel(
    internal val repository: PeopleDiscoveryRepository,
    private val movieRepository: MovieRepository? = null
) : ViewModel() {
    /**
     * The single source of truth: edits go through update, while load replaces the whole state.
     */
    internal val mutableState = MutableStateFlow(PublicPlaylistUiState())
    val state: StateFlow<PublicPlaylistUiState> = mutableState.asStateFlow()
    /**
     * Regenerated on each new load and sent with page, view and entry calls, so those records
     * share one session per opened playlist. It starts random, so calls made before load still
     * carry an id.
     */
    private var attributionSessionId = UUID.randomUUID().toString()
    /**
     * Serialises mutate, loadMoreTitles and manageOwned, so their read-modify-write of playlist
     * never interleaves.
     */
    private val mutationMutex = Mutex()
    /**
     * Set on the calling thread before launch so a second call returns at once, and cleared in
     * finally whether the page arrives or fails.
     */
    private var loadingMore = false

    // Applies one playlist change at a time and reports whether it succeeded.
    private fun mutate(
        onComplete: (Boolean) -> Unit = {},
        change: suspend (SocialPlaylistDetail) -> SocialPlaylistDetail
    ) {
        viewModelScope.launch {
            mutationMutex.withLock {
                // With no playlist, it reports false and ends the coroutine; return@launch also
                // leaves withLock, which releases the mutex.
                val current = mutableState.value.playlist ?: run {
                    onComplete(false)
                    return@launch
                }
                // change may call the repository; its result replaces playlist and clears any
                // earlier error.
                runCatching {
                    change(current)
                }.onSuccess { updated ->
                    mutableState.update { it.copy(playlist = updated, errorMessage = null) }
                    onComplete(true)
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                    // Cancellation is rethrown so viewModelScope can stop; any other error becomes
                    // a user message and is reported as false.
                    mutableState.update { it.copy(errorMessage = error.persianUserError("عملیات پلی\u200cلیست انجام نشد")) }
                    onComplete(false)
                }
            }
        }
    }

    fun loadMoreTitles() {
        val current = mutableState.value.playlist ?: return
        // A page is requested only when more pages exist and none is already in flight.
        if (loadingMore || !current.pagination.hasMore) return
        loadingMore = true
        viewModelScope.launch {
            try {
                mutationMutex.withLock {
                    // Re-read under the lock because an earlier edit or a new load may have
                    // replaced playlist while this call waited; a different uid or no further
                    // pages ends quietly.
                    val latest = mutableState.value.playlist ?: return@withLock
                    if (latest.playlistUid != current.playlistUid || !latest.pagination.hasMore) return@withLock
                    // Asks for the page after the held one, so holding page 2 requests page 3.
                    val nextPage = repository.getPublicPlaylistPage(
                        latest.playlistUid,
                        attributionSessionId,
                        latest.pagination.page + 1
                    )
                    // Checked again inside update because the request suspended. The pages are
                    // merged and duplicates by titleUid keep their first position, so [a,b] plus
                    // [b,c] gives [a,b,c], and pagination takes the new page's values.
                    mutableState.update { state ->
                        val playlist = state.playlist ?: return@update state
                        if (playlist.playlistUid != current.playlistUid) return@update state
                        state.copy(
                            playlist = playlist.copy(
                                items = (playlist.items + nextPage.items)
                                    .distinctBy { item -> item.titleUid },
                                pagination = nextPage.pagination
                            ),
                            errorMessage = null
                        )
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // A failure keeps the items already loaded and only sets a fixed retry message.
                mutableState.update {
                    it.copy(
                        errorMessage = "ادامه\u0654 فهرست دریافت نشد؛ دوباره تلاش کنید"
                    )
                }
            } finally {
                loadingMore = false
            }
        }
    }
    /**
     * Lets callers attach the same session to records they send themselves.
     */
    fun currentAttributionSessionId(): String = attributionSessionId

    fun saveOwnedPlaylist(draft: UserPlaylistDraft, onSaved: (Boolean) -> Unit) {
        // Saves through movieRepository, then refetches the detail so server-side fields refresh,
        // but keeps the items and pagination already paged in. requireNotNull throws when no
        // movieRepository was given, and manageOwned reports that as a failure.
        manageOwned(onSaved) { current ->
            requireNotNull(movieRepository).updatePlaylist(current.playlistUid, draft)
            repository.getPublicPlaylist(current.playlistUid, attributionSessionId)
                .copy(items = current.items, pagination = current.pagination)
        }
    }

    fun deleteOwnedPlaylist(onDeleted: (Boolean) -> Unit) {
        // Returning null clears playlist, so later actions do nothing until load runs again.
        manageOwned(onDeleted) { current ->
            requireNotNull(movieRepository).deletePlaylist(current.playlistUid)
            null
        }
    }

    fun publishCreatorPost(body: String, titleUid: String?, onSaved: (Boolean) -> Unit) {
        // Like addCreatorPost, but limited to owners and reported through onSaved.
        manageOwned(onSaved) { current ->
            val published = repository.addPlaylistCreatorPost(current.playlistUid, body, titleUid)
            current.copy(creatorPosts = listOf(published) + current.creatorPosts)
        }
    }

    // Owner-only changes; a null result clears the playlist from the state.
    private fun manageOwned(
        onSaved: (Boolean) -> Unit,
        operation: suspend (SocialPlaylistDetail) -> SocialPlaylistDetail?
    ) {
        // Refuses a second owner change while one is running, reporting false without touching
        // state.
        if (state.value.managementBusy) { onSaved(false); return }
        // Only a playlist the viewer owns, that is not app-owned and has no editorial metadata,
        // can be managed; anything else sets a fixed error message.
        val snapshot = state.value.playlist
            ?.takeIf { it.isOwner && !it.ownerIsApp && it.editorialMetadata == null }
        if (snapshot == null) {
            mutableState.update { it.copy(errorMessage = "ویرایش این پلی\u200cلیست مجاز نیست") }
            onSaved(false)
            return
        }
        // managementBusy is raised before launch so controls can be disabled at once; finally
        // lowers it on every outcome.
        mutableState.update { it.copy(managementBusy = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                mutationMutex.withLock {
                    // The playlist may have changed since the snapshot: a missing playlist or a
                    // different uid throws, and that is reported as a failure.
                    val current = requireNotNull(state.value.playlist)
                    require(current.playlistUid == snapshot.playlistUid)
                    val updated = operation(current)
                    mutableState.update { it.copy(playlist = updated, errorMessage = null) }
                }
                // onSaved(true) runs only after the lock is released.
                onSaved(true)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(errorMessage = error.persianUserError("تغییرات پلی\u200cلیست ثبت نشد؛ دوباره تلاش کنید."))
                }
                onSaved(false)
            } finally {
                mutableState.update { it.copy(managementBusy = false) }
            }
        }
    }

    fun load(playlistUid: String) {
        // Ignored while a load runs or when the same uid is already shown, so repeated calls
        // neither refetch nor start a new session.
        if (mutableState.value.isLoading) return
        if (mutableState.value.playlist?.playlistUid == playlistUid) return
        attributionSessionId = UUID.randomUUID().toString()
        viewModelScope.launch {
            mutableState.update {
                it.copy(isLoading = true, errorMessage = null)
            }
            try {
                val playlist = repository.getPublicPlaylist(playlistUid, attributionSessionId)
                // Replaces the whole state, which drops the owner profile, busy flags and errors
                // left from the previous playlist.
                mutableState.value = PublicPlaylistUiState(playlist = playlist)
                // The owner profile is fetched only for user playlists, the same test
                // retryOwnerProfile applies.
                if (playlist.editorialMetadata == null && !playlist.ownerIsApp) {
                    loadOwner(playlist)
                }
                // Only public playlists record a view.
                if (playlist.visibility == "PUBLIC") {
                    try {
                        repository.recordPlaylistView(playlistUid, attributionSessionId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (ignored: Exception) {
                        // A failed view record leaves the loaded playlist as it is.
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Any load failure leaves a state holding only the message, so playlist becomes
                // null.
                mutableState.value = PublicPlaylistUiState(
                    errorMessage = error.persianUserError("پلی\u200cلیست بارگذاری نشد")
                )
            }
        }
    }

    /**
     * Retries only when no owner request is running and the playlist belongs to a user; loadOwner
     * also returns when ownerUserUid is null.
     */
    fun retryOwnerProfile() {
        val current = mutableState.value
        if (current.ownerBusy) return
        val playlist = current.playlist ?: return
        if (playlist.editorialMetadata != null || playlist.ownerIsApp) return
        loadOwner(playlist)
    }

    fun toggleOwnerFollow() {
        val current = mutableState.value
        val playlist = current.playlist ?: return
        val owner = current.ownerProfile ?: return
        // Nothing happens on the viewer's own playlist, while a follow request runs, or when the
        // loaded profile is not this playlist's owner.
        if (current.ownerBusy || playlist.isOwner ||
            owner.userUid != playlist.ownerUserUid
        ) {
            return
        }
        // An accepted or pending follow is removed; otherwise a new request is sent only when
        // canFollow allows it.
        val remove = owner.followStatus in setOf("ACCEPTED", "PENDING")
        if (!remove && !owner.canFollow) return
        mutableState.update { it.copy(ownerBusy = true) }
        // The follow change and the owner's refreshed profile come from applyOwnerFollow.
        viewModelScope.launch { applyOwnerFollow(remove, owner, playlist) }
    }

    private fun loadOwner(playlist: SocialPlaylistDetail) {
        // Playlists without an owner uid are skipped.
        val ownerUid = playlist.ownerUserUid ?: return
        mutableState.update { it.copy(ownerBusy = true) }
        viewModelScope.launch {
            try {
                val owner = repository.getCanonicalProfile(ownerUid)
                // A profile for a different user throws here and is dropped like any other
                // failure.
                require(owner.userUid == ownerUid)
                // The uid check keeps a late response for an earlier playlist out of the current
                // state.
                mutableState.update { current ->
                    if (current.playlist?.playlistUid == playlist.playlistUid) {
                        current.copy(ownerProfile = owner)
                    } else current
                }
            } catch (error: CancellationException) {
                throw error
            } catch (ignored: Exception) {
                // The owner profile stays unset; retryOwnerProfile can load it again.
            } finally {
                mutableState.update { current ->
                    if (current.playlist?.playlistUid == playlist.playlistUid) {
                        current.copy(ownerBusy = false)
                    } else current
                }
            }
        }
    }

    /**
     * When the visibility forbids rating, the playlist is returned unchanged and no request is
     * sent; otherwise the server result is applied to it.
     */
    fun rate(rating: Int) = mutate { current ->
        if (!canRateOrReactToPlaylist(current.visibility)) current
        else repository.ratePlaylist(current.playlistUid, rating).applyTo(current)
    }
    fun react(reaction: String) = mutate { current ->
        if (!canRateOrReactToPlaylist(current.visibility)) current
        else repository.reactToPlaylist(current.playlistUid, reaction).applyTo(current)
    }
    /**
     * The current saved flag is part of the check, so the rule can depend on the direction of the
     * toggle.
     */
    fun toggleSave() = mutate(change = { current ->
        if (!canTogglePlaylistSave(current.visibility, current.isSaved)) current
        else repository.togglePlaylistSave(current.playlistUid).applyTo(current)
    })
    /**
     * A root comment goes first in the list. A reply is placed through appendPlaylistReply on each
     * top-level comment. Either way commentsCount rises by one.
     */
    fun addComment(body: String, parentCommentUid: String? = null) = mutate { current ->
        val published = repository.addPlaylistComment(current.playlistUid, body, parentCommentUid)
        val profileComments = if (parentCommentUid == null) {
            listOf(published) + current.comments
        } else {
            current.comments.map { comment ->
                comment.appendPlaylistReply(parentCommentUid, published)
            }
        }
        current.copy(
            commentsCount = current.commentsCount + 1,
            comments = profileComments,
            creatorPosts = current.creatorPosts.map { post ->
                if (post.creatorPostUid != published.creatorPostUid) return@map post
                // The published comment is also added to the creator post whose uid it carries,
                // raising that post's count by one; other posts stay as they are.
                val comments = if (parentCommentUid == null) {
                    listOf(published) + post.comments
                } else {
                    post.comments.map { comment ->
                        comment.appendPlaylistReply(parentCommentUid, published)
                    }
                }
                post.copy(
                    commentsCount = post.commentsCount + 1,
                    comments = comments
                )
            }
        )
    }

    /**
     * Unlike addComment, this also raises commentsPagination.totalItems and reports its outcome
     * through onSaved.
     */
    fun publishRootComment(body: String, onSaved: (Boolean) -> Unit) = mutate(onComplete = onSaved) { current ->
        val published = repository.addPlaylistComment(current.playlistUid, body, null)
        current.copy(
            commentsCount = current.commentsCount + 1,
            comments = listOf(published) + current.comments,
            commentsPagination = current.commentsPagination.copy(
                totalItems = current.commentsPagination.totalItems + 1
            )
        )
    }

    fun addCreatorPost(body: String, titleUid: String? = null) = mutate { current ->
        val post = repository.addPlaylistCreatorPost(current.playlistUid, body, titleUid)
        current.copy(creatorPosts = listOf(post) + current.creatorPosts)
    }

    /**
     * first throws when the post is not loaded, and mutate reports that before any request is
     * sent. Playlist totals shift by the post's change: with 10 playlist likes and a post going
     * from 3 to 4, the result is 10 - 3 + 4 = 11.
     */
    fun reactToCreatorPost(postUid: String, reaction: String) = mutate { current ->
        val originalPost = current.creatorPosts.first { it.creatorPostUid == postUid }
        val engagement = repository.reactToPlaylistCreatorPost(
            current.playlistUid,
            postUid,
            reaction
        )
        current.copy(
            creatorPosts = current.creatorPosts.map { post ->
                if (post.creatorPostUid == postUid) {
                    post.copy(
                        likesCount = engagement.likesCount,
                        dislikesCount = engagement.dislikesCount,
                        commentsCount = engagement.commentsCount,
                        myReaction = engagement.myReaction
                    )
                } else post
            },
            likesCount = current.likesCount - originalPost.likesCount +
                engagement.likesCount,
            dislikesCount = current.dislikesCount - originalPost.dislikesCount +
                engagement.dislikesCount
        )
    }

    /**
     * The comment is prepended both to the playlist's comments and to the target post's comments.
     */
    fun addCreatorPostComment(postUid: String, body: String) = mutate { current ->
        val published = repository.addPlaylistCreatorPostComment(
            current.playlistUid,
            postUid,
            body
        )
        current.copy(
            commentsCount = current.commentsCount + 1,
            comments = listOf(published) + current.comments,
            creatorPosts = current.creatorPosts.map { post ->
                if (post.creatorPostUid != postUid) post
                else post.copy(
                    commentsCount = post.commentsCount + 1,
                    comments = listOf(published) + post.comments
                )
            }
        )
    }

    /**
     * The server's numbers for one comment are written wherever it appears, at the top level or
     * inside any creator post, through updatePlaylistComment.
     */
    fun rateComment(commentUid: String, rating: Int) = mutate { current ->
        val engagement = repository.ratePlaylistComment(current.playlistUid, commentUid, rating)
        val rate: (SocialPlaylistComment) -> SocialPlaylistComment = { comment ->
            comment.updatePlaylistComment(commentUid) { item ->
                item.copy(
                    averageRating = engagement.averageRating,
                    ratingCount = engagement.ratingCount,
                    myRating = engagement.myRating
                )
            }
        }
        current.copy(
            comments = current.comments.map(rate),
            creatorPosts = current.creatorPosts.map { post ->
                post.copy(comments = post.comments.map(rate))
            }
        )
    }

    /**
     * Because it runs inside the lock, a queued second call reads the updated page number and
     * fetches the next page rather than the same one. Comments are merged by commentUid, as titles
     * are.
     */
    fun loadMoreComments() = mutate { current ->
        if (!current.commentsPagination.hasMore) return@mutate current
        val nextPage = repository.getPlaylistComments(
            current.playlistUid,
            current.commentsPagination.page + 1
        )
        current.copy(
            comments = (current.comments + nextPage.comments).distinctBy { it.commentUid },
            commentsPagination = nextPage.pagination
        )
    }

    /**
     * A record that reports nothing: failures are absorbed by runCatching, and nothing is sent
     * when no playlist is held.
     */
    fun recordDetailOpen(titleUid: String) {
        viewModelScope.launch {
            val playlistUid = mutableState.value.playlist?.playlistUid ?: return@launch
            runCatching {
                repository.recordPlaylistEntry(
                    playlistUid,
                    titleUid,
                    "DETAIL",
                    attributionSessionId
                )
            }
        }
    }

    /**
     * After the server call, the title leaves both items and posterPreviews, and totalItems drops
     * by one but never below zero, so 0 stays 0.
     */
    fun removeItem(titleUid: String) = mutate { current ->
        repository.removePlaylistItem(current.playlistUid, titleUid)
        current.copy(
            items = current.items.filterNot { it.titleUid == titleUid },
            posterPreviews = current.posterPreviews.filterNot { it.titleUid == titleUid },
            pagination = current.pagination.copy(
                totalItems = (current.pagination.totalItems - 1).coerceAtLeast(0)
            )
        )
    }
}

/** The server's engagement numbers for a playlist, written over the held detail. */
private fun PlaylistEngagement.applyTo(playlist: SocialPlaylistDetail): SocialPlaylistDetail = playlist.copy(
    averageRating = averageRating,
    ratingCount = ratingCount,
    likesCount = likesCount,
    dislikesCount = dislikesCount,
    commentsCount = commentsCount,
    myRating = myRating,
    myReaction = myReaction,
    isSaved = isSaved,
    savesCount = savesCount,
    viewsCount = viewsCount,
    playsCount = playsCount,
    ratingDistribution = ratingDistribution,
)
