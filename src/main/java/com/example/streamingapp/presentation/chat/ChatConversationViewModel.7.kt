/*
 * Manages the state of one chat conversation screen and starts playback of a title inside that
 * chat. startPlayback and restoreLatestPlayback both call the chat repository's startChatPlayback.
 * They merge the returned details into the shared state flow through withRetainedMessageHistory
 * and withPlaybackResponse, switch to the conversation page and clear the error.
 * restoreLatestPlayback runs its body under a mutex and a busy flag, so only one restore runs at a
 * time. For a series, it first picks an episode and adds that episode to the chat.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.SeriesEpisode
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.MovieRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatConversationViewModel(
    val chatPublicUid: String,
    private val repository: ChatRepository,
    private val movieRepository: MovieRepository?,
) : ViewModel() {
    private val mutableState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()
    private val playbackMutationMutex = Mutex()
    /**
     * Set on the calling thread before launching, so repeated calls return at once even before the
     * coroutine starts; the finally block always clears it.
     */
    private var restoringPlayback = false
    fun startPlayback(contentPublicUid: String) {
        // Matches on either the content id or the entry's own publicUid, searching added titles
        // before played ones and taking the first hit.
        val cachedSelected = mutableState.value.details
            ?.let { details -> (details.addedMovies + details.playedMovies).firstOrNull { it.contentPublicUid == contentPublicUid || it.publicUid == contentPublicUid } }
        // A series is not started directly; it is selected by its contentPublicUid instead, so
        // passing an entry's publicUid still selects by content id.
        if (cachedSelected?.contentType == "series") {
            selectChatTitle(cachedSelected.contentPublicUid)
            return
        }
        viewModelScope.launch {
            runCatching {
                repository.startChatPlayback(chatPublicUid, contentPublicUid)
            }.onSuccess { details ->
                mutableState.update { current ->
                    current.copy(
                        details = withRetainedMessageHistory(details, current.details),
                        errorMessage = null,
                        page = ChatConversationPage.CONVERSATION,
                    ).withPlaybackResponse(details)
                }
            }.onFailure { error -> reportInfo(error.chatPlaybackErrorMessage()) }
        }
    }
    fun restoreLatestPlayback() {
        if (restoringPlayback) return
        restoringPlayback = true
        viewModelScope.launch {
            try {
                playbackMutationMutex.withLock {
                    val currentState = mutableState.value
                    val currentDetails = currentState.details
                    // If there are no details, canComposeChat is false or there is no shortcut
                    // target, return@withLock leaves the lock and nothing is started.
                    val target = currentDetails?.takeIf(::canComposeChat)?.chatPlaybackShortcutTarget()
                        ?: return@withLock
                    // Compared ignoring case, so "Series" also takes this branch.
                    val currentContentId = if (target.contentType.equals("series", ignoreCase = true)) {
                        val detail = movieRepository?.getMovieDetails(target.contentPublicUid)
                            ?: error("اطلاعات قسمت‌های سریال در دسترس نیست")
                        // Episodes from all seasons are flattened; their ids decide which played
                        // entries belong to this series. A played entry with a null watchedAt
                        // counts as 0, so any timestamped entry wins. Seasons numbered 0 or below
                        // sort after every positive season, so season 0 episode 1 comes after
                        // season 3 episode 9.
                        val episodes = detail.seasons.flatMap { it.episodes }
                        val episodeIds = episodes.map { it.id }.toSet()
                        // Latest watched episode of the series, otherwise its first episode.
                        (currentDetails.playedMovies
                            .filter { it.contentPublicUid in episodeIds }
                            .maxByOrNull { it.watchedAt ?: 0L }
                            ?.contentPublicUid
                            ?: episodes
                                .sortedWith(
                                    compareBy<SeriesEpisode>(
                                        { if (it.seasonNumber > 0) it.seasonNumber else Int.MAX_VALUE },
                                        { it.episodeNumber },
                                    ),
                                )
                                .firstOrNull()
                                ?.id
                            ?: error("این سریال هنوز قسمت قابل پخش ندارد"))
                            .also { episodeId ->
                                // Add the chosen episode to the chat before starting its playback.
                                repository.addMovieToChat(
                                    chatPublicUid,
                                    AddMovieToChatRequest(
                                        movieType = "episode",
                                        episodeId = episodeId,
                                    ),
                                )
                            }
                    } else {
                        // Non-series targets are played directly, without being added to the chat
                        // first.
                        target.contentPublicUid
                    }

                    // Uses the resolved episode id for a series, which was just added to the chat.
                    val details = repository.startChatPlayback(chatPublicUid, currentContentId)
                    mutableState.update { current ->
                        current.copy(
                            details = withRetainedMessageHistory(details, current.details),
                            errorMessage = null,
                            page = ChatConversationPage.CONVERSATION,
                        ).withPlaybackResponse(details)
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of being shown as an
                // error.
                throw error
            } catch (error: Exception) {
                // This also covers the IllegalStateException that error(...) raises when the movie
                // repository is missing or the series has no episodes.
                reportInfo(error.chatPlaybackErrorMessage())
            } finally {
                restoringPlayback = false
            }
        }
    }
}
