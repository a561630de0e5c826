/*
 * Loads a chosen title's catalog details for a chat and, once a movie or episode is fixed, adds it
 * to the chat and starts playback there. select fetches the details and calls play itself when no
 * episode choice is needed; otherwise play is called with an episode id. Both report progress
 * through the titlePicker part of the shared state flow. A generation counter, bumped by select
 * and close, lets running coroutines see that their result is stale and skip writing it. The
 * injected playbackMutex runs playback requests one at a time.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.SeriesSeason
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.MovieRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ChatTitlePicker(
    private val chatUid: String,
    private val chats: ChatRepository,
    private val movies: MovieRepository?,
    private val state: MutableStateFlow<ChatConversationUiState>,
    private val scope: CoroutineScope,
    private val playbackMutex: Mutex,
) {
    // Bumped on every select/close so that results of stale coroutines are dropped.
    private var generation = 0L
    /**
     * Only the details load is tracked here; play's coroutine is not kept, so close cannot cancel
     * it and relies on the generation check instead.
     */
    private var selection: Job? = null

    fun close() {
        generation += 1
        selection?.cancel()
        state.update { it.copy(titlePicker = ChatTitlePickerState()) }
    }

    fun select(uid: String) {
        selection?.cancel()
        generation += 1
        val revision = generation
        state.update { it.copy(titlePicker = ChatTitlePickerState(uid = uid, loading = true)) }
        selection = scope.launch {
            try {
                val detail = (movies ?: error("اطلاعات عنوان در دسترس نیست")).getMovieDetails(uid) ?: error("اطلاعات عنوان در دسترس نیست")
                // A later select or close has bumped generation, so this result is dropped.
                if (revision != generation) return@launch
                state.update { it.copy(titlePicker = ChatTitlePickerState(uid = uid, catalog = detail)) }
                // Movies and series that need no episode start playing at once; other series wait
                // for an episode choice.
                if (!detail.requiresChatEpisode()) play()
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                if (revision == generation) {
                    state.update { current -> current.copy(titlePicker = current.titlePicker.copy(loading = false, error = exception.persianUserError())) }
                }
            }
        }
    }

    fun play(episodeUid: String? = null) {
        val picker = state.value.titlePicker
        val catalog = picker.catalog ?: return
        if (picker.playing) return
        // An episode id not found in any season makes play return without changing state.
        val episode = episodeUid?.let { selectedUid ->
            catalog.seasons.flatMap(SeriesSeason::episodes).firstOrNull { it.id == selectedUid } ?: return
        }
        if (catalog.requiresChatEpisode() && episode == null) return
        val targetUid = episode?.id ?: catalog.movie.id
        // play does not bump generation, so only a later select or close makes this request stale.
        val revision = generation
        state.update { current -> current.copy(titlePicker = picker.copy(playing = true, selectedEpisodeUid = episode?.id, error = null)) }
        scope.launch {
            try {
                playbackMutex.withLock {
                    if (revision == generation) {
                        // An episode choice, or a catalog entry typed series_episode, is sent by
                        // its uid as an episode; anything else is sent as a movie.
                        val item = if (episode != null || catalog.movie.type == "series_episode") {
                            AddMovieToChatRequest(contentType = "episode", episodeId = targetUid)
                        } else {
                            AddMovieToChatRequest(contentType = "movie", movieId = catalog.movie.id)
                        }
                        chats.addMovieToChat(chatUid, item)
                    }
                    // Checked again after the network call, since close or select may have run in
                    // the meantime.
                    if (revision != generation) return@withLock
                    val details = chats.startChatPlayback(chatUid, targetUid)
                    if (revision == generation) {
                        state.update { current ->
                            val merged = withRetainedMessageHistory(details, current.details)
                            current.copy(playbackResponseSessionUid = details.playbackState?.sessionPublicUid.orEmpty(), details = merged, currentPage = ChatConversationPage.CONVERSATION, lastPlaybackResponseElapsedMs = chatMonotonicMs(), titlePicker = if (revision == generation) current.titlePicker.copy(playing = false) else current.titlePicker)
                        }
                    }
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                if (revision == generation) {
                    state.update { current -> current.copy(titlePicker = current.titlePicker.copy(playing = false, error = chatPlaybackErrorMessage(exception))) }
                }
            }
        }
    }
}

/**
 * A series needs an episode choice when it lists seasons or has no playback sources of its own;
 * for example, a series with no seasons but one source plays directly.
 */
internal fun MovieDetails.requiresChatEpisode(): Boolean = movie.type == "series" && (seasons.isNotEmpty() || playbackSources.isEmpty())
