/*
 * Provides the player screen entry points and two playback helpers. PlayerScreen and
 * SocialPlayerScreen both forward every argument to PlayerScreenContent and differ only in the
 * social inputs. PlayerScreen sets the watch controller, attribution, event repository, status
 * callback and completion callback to null. SocialPlayerScreen requires a controller and passes
 * those optional hooks through. The helpers are predicates for pausing and caching the stream.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.presentation.player.PublicWatchSessionController

fun shouldReleaseStreamLoaderOnPause(
    cacheWhilePlaying: Boolean,
    playWhenReady: Boolean,
    reason: Int,
    state: Int
): Boolean {
    // The fully qualified name is required because an unqualified call here would resolve to this
    // same-package function and recurse forever.
    return com.example.streamingapp.data.media.shouldReleaseStreamLoaderOnPause(
        cacheWhilePlaying,
        playWhenReady,
        reason,
        state
    )
}
/**
 * Returns true only when all four conditions hold, so one false input vetoes the download.
 * Example: selectedStream "a" with lastEnqueuedStream "a" gives false, so the same stream is not
 * enqueued twice. A null lastEnqueuedStream never equals a non-blank stream, so that check passes.
 */
fun shouldStartStreamDownload(
    cacheWhilePlaying: Boolean,
    playbackState: Int,
    selectedStream: String,
    lastEnqueuedStream: String?
): Boolean {
    // Playback states 2 and 3: buffering or ready
    return cacheWhilePlaying &&
        playbackState in setOf(2, 3) &&
        selectedStream.isNotBlank() &&
        selectedStream != lastEnqueuedStream
}
/**
 * Defaults pass through unchanged: streamId falls back to movieId, userId to "guest", and
 * startIndex to -1.
 */
@Composable
fun PlayerScreen(
    viewModel: MainViewModel,
    movieId: String,
    onBack: () -> Unit,
    learningRepository: LearningRepository? = null,
    movieRepository: MovieRepository? = null,
    startPosition: Long = 0L,
    autoPlay: Boolean = false,
    onProgress: ((Long, Long) -> Unit)? = null,
    onError: (String) -> Unit = {},
    cacheWhilePlaying: Boolean = false,
    streamId: String = movieId,
    userId: String = "guest",
    startIndex: Int = -1
) {
    PlayerScreenContent(
        viewModel = viewModel,
        movieId = movieId,
        onBack = onBack,
        learningRepository = learningRepository,
        movieRepository = movieRepository,
        startPosition = startPosition,
        autoPlay = autoPlay,
        onProgress = onProgress,
        publicWatchController = null,
        attribution = null,
        userEventRepository = null,
        onStatus = null,
        onComplete = null,
        onError = onError,
        cacheWhilePlaying = cacheWhilePlaying,
        streamId = streamId,
        userId = userId,
        startIndex = startIndex
    )
}

/**
 * Unlike PlayerScreen, the publicWatchController parameter is non-null, so every call through this
 * entry carries a watch session. Attribution, event logging, status and completion hooks remain
 * optional and default to null.
 */
@Composable
fun SocialPlayerScreen(
    viewModel: MainViewModel,
    movieId: String,
    onBack: () -> Unit,
    publicWatchController: PublicWatchSessionController,
    learningRepository: LearningRepository? = null,
    movieRepository: MovieRepository? = null,
    startPosition: Long = 0L,
    autoPlay: Boolean = false,
    onProgress: ((Long, Long) -> Unit)? = null,
    attribution: RecommendationAttribution? = null,
    userEventRepository: UserEventRepository? = null,
    onStatus: ((String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null,
    onError: (String) -> Unit = {},
    cacheWhilePlaying: Boolean = false,
    streamId: String = movieId,
    userId: String = "guest",
    startIndex: Int = -1
) {
    PlayerScreenContent(
        viewModel = viewModel,
        movieId = movieId,
        onBack = onBack,
        learningRepository = learningRepository,
        movieRepository = movieRepository,
        startPosition = startPosition,
        autoPlay = autoPlay,
        onProgress = onProgress,
        publicWatchController = publicWatchController,
        attribution = attribution,
        userEventRepository = userEventRepository,
        onStatus = onStatus,
        onComplete = onComplete,
        onError = onError,
        cacheWhilePlaying = cacheWhilePlaying,
        streamId = streamId,
        userId = userId,
        startIndex = startIndex
    )
}
