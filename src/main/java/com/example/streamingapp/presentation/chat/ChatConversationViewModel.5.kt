/*
 * Backs a single chat conversation screen by holding one `ChatConversationUiState` flow that every
 * action reads and rewrites with copies. Actions launch coroutines on `viewModelScope` that call
 * `ChatRepository` (and optional movie, playlist and profile repositories), then fold the result
 * or a user-facing failure message into that state. Playlist sharing is handed to a helper that
 * writes into the same state flow. Movie search and peer-info loading keep a job plus a revision
 * counter, so a newer request cancels the older one.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PlaylistRepository
import com.example.streamingapp.domain.repository.ProfileRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The movie, playlist and profile repositories may be null, and the cache, draft and pending-read
 * callbacks default to no-ops, so the view model can be built with only a chat id, a
 * `ChatRepository`, a user-id provider and `synchronizeMarkers`.
 */
class ChatConversationViewModel(
    private val chatPublicUid: String,
    private val repository: ChatRepository,
    private val currentUserPublicUidProvider: () -> String?,
    private val movieRepository: MovieRepository? = null,
    private val playlistRepository: PlaylistRepository? = null,
    private val profileRepository: ProfileRepository? = null,
    synchronizeMarkers: suspend (List<String>) -> List<String>,
    private val cacheMessages: suspend (String, List<ChatMessage>) -> Unit = { _, _ -> },
    private val saveDraft: suspend (String, String) -> Unit = { _, _ -> },
    private val savePendingRead: suspend (String, Long) -> Unit = { _, _ -> },
) : ViewModel() {
    // This is the one source of truth for the screen; the playlist helper below is given this same
    // mutable flow and updates it directly.
    private val mutableState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()

    private val actionCoordinator = ChatMessageActionCoordinator(repository, synchronizeMarkers)
    // Shares `viewModelScope` and `mutableState` with this class, so its work is cancelled with
    // the view model and its results show up in `state`.
    private val playlistSharing = ChatPlaylistSharing(
        scope = viewModelScope,
        repository = repository,
        playlistRepository = playlistRepository,
        chatPublicUid = chatPublicUid,
        state = mutableState,
        reportInfo = ::reportInfo,
    )

    // Incremented each time the composer's reply or edit context is cancelled.
    private var composerRevision = 0L

    private var movieSearchJob: Job? = null

    // Bumped on every search so results of an outdated query are ignored.
    private var movieSearchRevision = 0L

    // Handle to the running peer-profile load, cancelled by `closeInfo`.
    private var peerInfoJob: Job? = null

    // Bumped by `closeInfo` together with cancelling `peerInfoJob`.
    private var peerInfoRevision = 0L

    fun deleteSelected(twoSided: Boolean) {
        // Only a selected message marked `isMine` can be deleted; otherwise the call does nothing.
        val message = mutableState.value.selectedMessage?.takeIf { it.isMine } ?: return
        // The selection is cleared before the request, so it is not restored if deletion fails.
        mutableState.update { it.copy(selectedMessage = null) }
        viewModelScope.launch {
            val deleted = try {
                repository.deleteMessage(chatPublicUid, message.publicUid, twoSided)
                true
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a cancelled scope stops here and is not reported as
                // a failed delete.
                throw error
            } catch (error: Exception) {
                false
            }
            if (!deleted) {
                mutableState.update {
                    it.copy(infoMessage = "حذف پیام انجام نشد؛ دوباره تلاش کنید")
                }
                return@launch
            }
            // On success the message is dropped from the loaded history, and a reply or edit that
            // targets it is cleared so the composer does not point at a deleted message.
            mutableState.update { state ->
                state.copy(
                    details = state.details?.let { details ->
                        details.copy(messages = details.messages.filterNot { it.publicUid == message.publicUid })
                    },
                    replyToMessage = state.replyToMessage?.takeUnless { it.publicUid == message.publicUid },
                    editingMessage = state.editingMessage?.takeUnless { it.publicUid == message.publicUid },
                )
            }
        }
    }
    fun cancelComposerContext() {
        discardPendingText()
        composerRevision += 1
        mutableState.update {
            it.copy(
                replyToMessage = null,
                editingMessage = null,
                optimisticText = "",
            )
        }
    }

    fun openMoviePicker() {
        mutableState.update { it.copy(isMoviePickerVisible = true) }
    }
    fun openPlaylistPicker() = playlistSharing.openPicker()

    fun closePlaylistPicker() = playlistSharing.closePicker()

    fun sharePlaylist(uid: String) = playlistSharing.share(uid)

    fun closeMoviePicker() {
        mutableState.update {
            it.copy(
                isMoviePickerVisible = false,
                movieSearchQuery = "",
                movieSearchResults = emptyList(),
            )
        }
    }

    fun searchMovies(query: String) {
        // Cancelling the previous job and bumping the revision means only the newest query can
        // write results.
        movieSearchJob?.cancel()
        movieSearchRevision += 1
        val revision = movieSearchRevision
        mutableState.update { it.copy(movieSearchQuery = query, isSearchingMovies = false) }
        // The query is trimmed first, so " a " has length 1 and just clears the results without a
        // request; a missing `movieRepository` is handled the same way.
        if (query.trim().length < 2 || movieRepository == null) {
            mutableState.update { it.copy(movieSearchResults = emptyList()) }
            return
        }
        movieSearchJob = viewModelScope.launch { runMovieSearch(revision, query) }
    }

    private suspend fun runMovieSearch(revision: Long, query: String) {
        val result = runCatching { movieRepository!!.search(query.trim()) }
        // Results of an older query are discarded even if its job was not cancelled in time.
        if (revision != movieSearchRevision) return
        result.onSuccess { movies ->
            mutableState.update { it.copy(movieSearchResults = movies, isSearchingMovies = false) }
        }.onFailure { error ->
            if (error is CancellationException) throw error
            mutableState.update {
                it.copy(
                    movieSearchResults = emptyList(),
                    isSearchingMovies = false,
                    movieSearchError = persianUserError(error, "جست‌وجوی فیلم مقدور نشد"),
                )
            }
        }
    }

    // The request's `type` picks the id field: "movie" fills `movieId`, "series" fills `seriesId`,
    // and any other type leaves both null.
    fun addMovie(movie: Movie, playNow: Boolean) {
        viewModelScope.launch {
            val result = runCatching {
                repository.addMovieToChat(
                    chatPublicUid,
                    AddMovieToChatRequest(
                        type = movie.type,
                        movieId = if (movie.type == "movie") movie.id else null,
                        seriesId = if (movie.type == "series") movie.id else null,
                    ),
                )
                // The value of this branch becomes the success result: starting playback when
                // `playNow` is set, otherwise reloading the chat details.
                if (playNow) {
                    repository.startChatPlayback(chatPublicUid, movie.id)
                } else {
                    repository.getChatDetails(chatPublicUid)
                }
            }
            result.onSuccess { details ->
                mutableState.update {
                    // `withRetainedMessageHistory` is given the current details, and a successful
                    // add also closes and resets the movie picker.
                    it.copy(
                        details = details.withRetainedMessageHistory(it.details),
                        isMoviePickerVisible = false,
                        movieSearchQuery = "",
                        movieSearchResults = emptyList(),
                    )
                }
            }.onFailure { error ->
                mutableState.update { it.copy(infoMessage = persianUserError(error, "افزودن فیلم ممکن نشد")) }
            }
        }
    }

    fun acknowledgeInfo() {
        mutableState.update { it.copy(infoMessage = null) }
    }

    fun reportInfo(message: String) {
        mutableState.update { it.copy(infoMessage = message) }
    }

    fun openInfo() {
        // Null details count as not direct, so they open on the to-watch tab and skip the peer
        // profile load.
        val isDirect = mutableState.value.details?.summary?.type == ChatType.DIRECT
        mutableState.update {
            it.copy(
                page = ChatConversationPage.INFO,
                activeInfoTab = if (isDirect) ChatInfoTab.HOME else ChatInfoTab.TO_WATCH,
            )
        }
        if (isDirect) loadPeerProfile()
    }

    fun closeInfo() {
        peerInfoRevision += 1
        // Bumping the revision as well as cancelling follows the same revision pattern as movie
        // search, so a peer load already in flight does not apply its result after the page
        // closes.
        peerInfoJob?.cancel()
        peerInfoJob = null
        mutableState.update { it.copy(page = ChatConversationPage.CONVERSATION, isLoadingInfo = false) }
    }

}
