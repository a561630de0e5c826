package com.example.streamingapp.presentation.chat

import java.net.URI
import com.example.streamingapp.presentation.theme.toPersianDigits
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Forward10
import androidx.compose.material.icons.outlined.FullscreenExit
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.Replay10
import androidx.compose.material.icons.outlined.ScreenRotation
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.streamingapp.data.media.ChatPlaybackMediaSession
import com.example.streamingapp.data.media.chatPrefetchAllowed
import com.example.streamingapp.domain.model.chat.ChatPlaybackState
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.player.shouldSuggestNextEpisode
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.util.UUID
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.connection.routedMediaSourceFactory
import com.example.streamingapp.domain.model.chat.ChatMessage

// This file holds part of the chat media helpers: checking whether a URL points to a directly
// playable media file, and resolving a remote voice attachment reference into a playback source.

fun isSupportedDirectMediaUrl(value: String): Boolean = runCatching {
    // A URI that fails to parse makes the whole check return false through getOrDefault.
    val uri = URI(value)
    // A null path becomes empty, so only the mbx host test can still pass, and lowercasing lets
    // ".MP4" match the suffix list.
    val path = uri.path.orEmpty().lowercase()
    (uri.scheme == "mbx" && uri.host in setOf("play", "download", "media")) ||
        (uri.scheme == "https" && !uri.host.isNullOrBlank() && listOf(
            ".mp4",
            ".m3u8",
            ".webm",
            ".m4v"
        ).any(path::endsWith))
}.getOrDefault(false)

/**
 * Returns null unless the reference is an absolute http or https URI with no user info, on the
 * same origin as apiBaseUrl, whose path starts with the chat-attachments prefix.
 */
fun resolveRemoteVoicePlaybackSource(
    reference: String,
    apiBaseUrl: String
): VoicePlaybackSource? = runCatching {
    val uri = URI(reference.trim())
    val apiUri = URI(apiBaseUrl.trim())
    val sameOrigin =
        uri.scheme.equals(apiUri.scheme, ignoreCase = true) &&
            uri.host.equals(apiUri.host, ignoreCase = true) &&
            uri.effectivePort() == apiUri.effectivePort()
    val allowedUri = uri
        .takeIf {
            it.isAbsolute &&
                it.userInfo == null &&
                sameOrigin &&
                (it.scheme.equals("http", ignoreCase = true) || it.scheme.equals("https", true))
        }
        ?.takeIf { it.path.orEmpty().startsWith("/api/v1/chat-attachments/") }
        ?: return@runCatching null
    // Every accepted source is marked as needing authorization.
    VoicePlaybackSource(
        uri = allowedUri.toASCIIString(),
        requiresAuthorization = true
    )
}.getOrNull()

/**
 * A port of -1 means none was given, and any scheme other than https, including null, falls back
 * to 80.
 */
private fun URI.effectivePort(): Int =
    if (port >= 0) port else if (scheme.equals("https", ignoreCase = true)) 443 else 80

/*
 * Turns voice-message data into display values: amplitude samples become bar heights, and
 * millisecond durations become clock text.
 */
// Averages the samples into at most 48 bars and scales them so the loudest bar is 1.
internal fun normalizedVoiceWaveform(samples: List<Int>): List<Float> {
    if (samples.isEmpty()) return emptyList()
    val count = minOf(samples.size, 48)
    val bars = (0 until count).map { index ->
        val start = index.toLong() * samples.size / count
        val end = (index + 1L) * samples.size / count
        samples.subList(start.toInt(), end.toInt()).sumOf { it.coerceAtLeast(0).toDouble() } / (end - start)
    }
    // The 1.0 floor avoids dividing by zero, so bars whose averages are all under 1 stay below 1.
    val maximum = bars.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0
    return bars.map { (it / maximum).toFloat() }
}
/**
 * Converts milliseconds, e.g. 125000 gives 02:05, and negative input gives 00:00.
 */
internal fun formatChatDuration(value: Long): String = String.format("%02d:%02d", (value.coerceAtLeast(0L) / 1000L) / 60L, (value.coerceAtLeast(0L) / 1000L) % 60L).toPersianDigits()

// The player chrome hides itself only while playing and visible; orientation does not matter.
fun shouldAutoHideChatPlayerChrome(isLandscape: Boolean, isPlaying: Boolean, isVisible: Boolean): Boolean =
    isPlaying && isVisible

/*
 * Renders an embedded Media3 ExoPlayer for a chat's shared playback session and keeps it in step
 * with an authoritative timeline. A DisposableEffect keyed by playerKey builds, prepares and
 * releases the ExoPlayer together with one main and three recovery prefetch media sessions. Two
 * loops then run against the ready player: a 500 ms loop mirrors position into state, steers
 * prefetching and sends heartbeats, and a 250 ms loop projects the authoritative position, asks a
 * synchronization policy for a decision and applies its speed, seek and play/pause. Controls
 * either act only on this client (personal pause) or send shared commands through callbacks. State
 * remembered by session uid survives a player rebuild, while state remembered by playerKey starts
 * fresh with each new player.
 */
/**
 * Composable for the player card. The authoritative position, playing flag and observation time
 * default to the playback snapshot, and every callback defaults to a no-op, so a caller only
 * supplies what it drives. onPlaybackCommand carries shared changes, onLocalPlaybackCommand
 * carries personal pause and resume, and onPlaybackHeartbeat carries periodic position reports;
 * each takes a position in milliseconds and a playing flag.
 */
@Composable
fun ChatEmbeddedVideoPlayer(
    playback: ChatPlaybackState,
    onMinimize: () -> Unit,
    isLandscape: Boolean = false,
    onToggleLandscape: () -> Unit = {},
    isFullScreen: Boolean = isLandscape,
    showMinimize: Boolean = true,
    authoritativePositionMs: Long = playback.positionMs,
    authoritativePlaying: Boolean = playback.isPlaying,
    observedAtMs: Long = playback.observedAtMs,
    playbackCommandPending: Boolean = false,
    lastAuthorityResponseElapsedMs: Long? = null,
    onPlaybackCommand: (Long, Boolean) -> Unit = { _, _ -> },
    onLocalPlaybackCommand: (Long, Boolean) -> Unit = { _, _ -> },
    onPlaybackHeartbeat: (Long, Boolean) -> Unit = { _, _ -> },
    onNavigateEpisode: (String) -> Unit = {},
    compactForKeyboard: Boolean = false,
    keyboardVisible: Boolean = compactForKeyboard,
) {
    // A closed session composes nothing at all, so no player, media session or loop is started for
    // it.
    if (playback.isClosed) return
    // Without a server observation time, the local time at which this snapshot arrived is used.
    val observedAt = observedAtMs.takeIf { it > 0L }
        ?: remember(playback.sessionPublicUid, playback.sequence, playback.positionMs) { System.currentTimeMillis() }
    // Starts true so the spinner overlay shows from the first frame until the listener reports a
    // state other than buffering.
    var buffering by remember(playback.sessionPublicUid) { mutableStateOf(true) }
    val context = LocalContext.current
    val softwareKeyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Incrementing this changes playerKey, which disposes the current ExoPlayer and builds a new
    // one; the retry button uses it.
    var retryKey by remember(playback.sessionPublicUid) { mutableLongStateOf(0L) }
    // Null means no explicit quality choice, so the snapshot's own stream URL and delivery type
    // are used.
    var selectedSourceUri by remember(playback.sessionPublicUid) { mutableStateOf<String?>(null) }
    var qualityMenuOpen by remember(playback.sessionPublicUid) { mutableStateOf(false) }
    // If the chosen URI is not among the current sources, selectedSource is null and both values
    // fall back to the snapshot's defaults.
    val selectedSource = playback.playbackSources.firstOrNull { it.logicalUri == selectedSourceUri }
    val streamUrl = selectedSource?.logicalUri ?: playback.streamUrl
    val deliveryType = selectedSource?.deliveryType ?: playback.deliveryType
    // Any change of session, retry count, stream URL or delivery type yields a new key. Every
    // remember(playerKey) value below is then discarded, and the DisposableEffect releases the old
    // player and builds a new one.
    val playerKey = "${chatPlaybackInstanceKey(playback.sessionPublicUid, retryKey, streamUrl)}:$deliveryType"
    // Set from the listener when the player reaches STATE_ENDED; it turns the shared button into a
    // replay and is passed to sharedToggleCommand.
    var decoderEnded by remember(playerKey) { mutableStateOf(false) }
    // This policy serves sessions without a public-watch uid, and the next one serves sessions
    // that have one; the branch is chosen per tick in the sync loop.
    val syncPolicy = remember(playerKey) { ChatV2SynchronizationPolicy() }
    val publicWatchSyncPolicy = remember(playerKey) { ChatSynchronizationPolicy() }
    // Targets come from the V2 policy's decision and are matched by index to recoverySessions, so
    // entry i is prefetched by session i.
    var recoveryPrefetchTargets by remember(playerKey) { mutableStateOf(emptyList<Long>()) }
    // A single target from the public-watch decision; it is prefetched by the main media session.
    var publicWatchRecoveryTarget by remember(playerKey) { mutableStateOf<Long?>(null) }
    // Monotonic time of the last readiness heartbeat, used to throttle those signals.
    var lastPreparationSignalMs by remember(playerKey) { mutableLongStateOf(0L) }
    var synchronizationLoading by remember(playerKey) { mutableStateOf(false) }
    // A random id written into every sync log line, so the lines from one player instance can be
    // grouped together.
    val synchronizationTrace = remember(playerKey) { UUID.randomUUID().toString() }
    // The main prefetch session for the current stream; it is released in the DisposableEffect's
    // onDispose.
    val mediaSession = remember(playerKey) { ChatPlaybackMediaSession(context, streamUrl) }
    // Three extra sessions share the stream URL and the main session's mediaIndex, with fixed
    // extra arguments. They prefetch the recovery targets and are released together with the
    // player.
    val recoverySessions = remember(playerKey) {
        List(3) { ChatPlaybackMediaSession(context, streamUrl, mediaSession.mediaIndex(), 10_000L, 2_097_152L) }
    }
    // Loading until the DisposableEffect publishes Ready; the error listener can replace Ready
    // with Failed, and player is non-null only in the Ready case.
    var playerState by remember(playerKey) { mutableStateOf<EmbeddedPlayerState>(EmbeddedPlayerState.Loading) }
    val player = (playerState as? EmbeddedPlayerState.Ready)?.player
    // Keyed by session and not by playerKey, so after a retry or a quality switch the new player
    // seeks to where the old one last was.
    var position by remember(playback.sessionPublicUid) { mutableLongStateOf(playback.positionMs) }
    var playing by remember(playback.sessionPublicUid) { mutableStateOf(playback.isPlaying) }
    // Also keyed by isLandscape, so a rotation brings the controls back into view.
    var controlsVisible by remember(playback.sessionPublicUid, isLandscape) { mutableStateOf(true) }
    // A counter whose increments restart the auto-hide timer, because it is a key of that
    // LaunchedEffect.
    var controlsInteraction by remember(playback.sessionPublicUid) { mutableIntStateOf(0) }
    // True while the seek slider is being dragged, so the sampling loop leaves position alone.
    var sliderDragging by remember(playback.sessionPublicUid) { mutableStateOf(false) }
    // True after a personal pause. While set, sharedPosition uses the authority's projection, the
    // sync sample reports it, and heartbeats stop.
    var locallyPaused by remember(playback.sessionPublicUid) { mutableStateOf(false) }
    // rememberUpdatedState lets the long-running loops read the latest response time and callbacks
    // without being restarted when they change.
    val latestAuthorityResponse by rememberUpdatedState(lastAuthorityResponseElapsedMs)
    val latestPlaybackCommand by rememberUpdatedState(onPlaybackCommand)
    val latestLocalPlaybackCommand by rememberUpdatedState(onLocalPlaybackCommand)
    val latestPlaybackHeartbeat by rememberUpdatedState(onPlaybackHeartbeat)
    // Only MULTI_GUEST is barred from driving the shared timeline, and then only when the snapshot
    // also grants control; only MULTI_HOST lacks the personal pause button.
    val controlMode = playbackControlMode(playback.controlMode, playback.isPublicWatchHost)
    val canDriveSharedTimeline = playback.canControlSharedPlayback && controlMode != PlaybackControlMode.MULTI_GUEST
    val hasPersonalPause = controlMode != PlaybackControlMode.MULTI_HOST
    val colors = LocalMovieBoxColors.current

    // Position on the shared timeline; while paused locally the authority's projection is used.
    fun sharedPosition(): Long =
        if (locallyPaused) {
            // While paused locally, the player's own position has stopped, so the authority's
            // position advanced to now is used instead.
            projectAuthoritativePosition(
                authoritativePositionMs,
                authoritativePlaying,
                observedAt,
                System.currentTimeMillis(),
                playback.durationMs,
            )
        } else {
            // Falls back to the last sampled position when no player is ready yet.
            player?.currentPosition?.coerceAtLeast(0L) ?: position
        }

    // Seeks locally at once and sends a shared command that keeps the authority's current playing
    // flag, so seeking never toggles play state. It also bumps the interaction counter so the
    // controls stay visible.
    fun seekShared(targetMs: Long) {
        // With a known duration the target is clamped into the title, e.g. a duration of 60_000
        // and a target of 65_000 give 60_000. With a duration of 0 only negatives are clamped,
        // e.g. -4_000 becomes 0.
        val clampedMs = if (playback.durationMs > 0L) {
            targetMs.coerceIn(0L, playback.durationMs)
        } else {
            targetMs.coerceAtLeast(0L)
        }
        player?.seekTo(clampedMs)
        latestPlaybackCommand(clampedMs, authoritativePlaying)
        controlsInteraction++
    }

    // Builds a fresh player per playerKey. Publishing Ready at the end restarts both loops, which
    // are keyed on player.
    DisposableEffect(playerKey) {
        val exoPlayer = ExoPlayer.Builder(context).build()
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Both flags are rewritten on every state change, so leaving BUFFERING or ENDED
                // clears them again.
                buffering = playbackState == Player.STATE_BUFFERING
                decoderEnded = playbackState == Player.STATE_ENDED
            }

            override fun onPlayerError(error: PlaybackException) {
                buffering = false
                // On error the state moves to Failed, so player becomes null and the poster with
                // this message and a retry button is shown. A fixed fallback text is used when the
                // exception has no localized message. The ExoPlayer itself is released only when
                // onDispose runs.
                playerState = EmbeddedPlayerState.Failed(error.localizedMessage ?: "مشکلی در پخش پیش آمده است.")
            }
        }
        exoPlayer.addListener(listener)
        // The media id joins the session uid and delivery type.
        exoPlayer.setMediaItem(
            MediaItem.Builder()
                .setUri(streamUrl)
                .setMediaId("${playback.sessionPublicUid}:$deliveryType")
                .build(),
        )
        // Starts from the session-scoped position, so a rebuilt player resumes near where the
        // previous one was instead of at zero.
        exoPlayer.seekTo(position)
        // Starts playing only if the snapshot says playing and this user has not paused
        // personally.
        exoPlayer.playWhenReady = playback.isPlaying && !locallyPaused
        exoPlayer.prepare()
        playerState = EmbeddedPlayerState.Ready(exoPlayer)
        // The listener is removed before release so the released player cannot write state. The
        // main and recovery media sessions are released with it because they are tied to the same
        // key.
        onDispose {
            exoPlayer.removeListener(listener)
            exoPlayer.release()
            mediaSession.close()
            recoverySessions.forEach { it.close() }
        }
    }
    // Sampling loop, restarted whenever the player or the drive permission changes; it ends at
    // once if there is no player.
    LaunchedEffect(player, canDriveSharedTimeline) {
        var ticks = 0
        while (true) {
            val activePlayer = player ?: return@LaunchedEffect
            if (!sliderDragging) position = activePlayer.currentPosition.coerceAtLeast(0L)
            playing = activePlayer.isPlaying
            // With no authority response recorded yet, the authority counts as fresh.
            val authorityFresh = latestAuthorityResponse?.let { chatAuthorityFresh(it, chatMonotonicMs()) } ?: true
            // The main session prefetches only when chatPrefetchAllowed agrees, given playing
            // state, freshness, the forward buffer (buffered minus current position), the loading
            // flag, and whether any recovery target is pending. It is also handed the public-watch
            // recovery target.
            mediaSession.update(
                position,
                activePlayer.duration,
                chatPrefetchAllowed(
                    playing,
                    authorityFresh,
                    activePlayer.bufferedPosition - position,
                    activePlayer.isLoading,
                    recoveryPrefetchTargets.isNotEmpty() || publicWatchRecoveryTarget != null,
                ),
                publicWatchRecoveryTarget,
            )
            // Recovery session i prefetches only when it has a target at index i, the authority is
            // fresh, and the player is not loading; otherwise it receives a null target.
            recoverySessions.forEachIndexed { index, session ->
                session.update(
                    position,
                    activePlayer.duration,
                    authorityFresh && !activePlayer.isLoading && recoveryPrefetchTargets.getOrNull(index) != null,
                    recoveryPrefetchTargets.getOrNull(index),
                )
            }
            // Every tenth tick (about five seconds) the driving client reports its position.
            if (canDriveSharedTimeline && playing && !locallyPaused) {
                // The counter only advances on ticks where this client drives, plays and is not
                // paused locally. It restarts from zero whenever the loop is relaunched.
                ticks++
                if (ticks % 10 == 0) {
                    latestPlaybackHeartbeat(position, true)
                }
            }
            delay(500)
        }
    }
    // Sync loop. Any change in the snapshot, the authoritative values, the pending flag or the
    // response time relaunches it, so each run projects from the latest authoritative state.
    LaunchedEffect(
        player,
        playback.sequence,
        playback.positionMs,
        playback.isPlaying,
        playback.isPreparing,
        authoritativePositionMs,
        authoritativePlaying,
        observedAt,
        playbackCommandPending,
        lastAuthorityResponseElapsedMs,
    ) {
        val activePlayer = player ?: return@LaunchedEffect
        while (true) {
            var targetPositionMs = projectAuthoritativePosition(
                authoritativePositionMs,
                authoritativePlaying,
                observedAt,
                System.currentTimeMillis(),
                playback.durationMs,
            )
            // When the player knows its duration, the target is capped to it, so the policy is
            // never asked to reach past the end.
            activePlayer.duration.takeIf { it > 0L }?.let { targetPositionMs = targetPositionMs.coerceAtMost(it) }
            // Public-watch sessions follow the authoritative playing flag; other sessions follow
            // the snapshot's isPlaying.
            val shouldPlay = if (playback.publicWatchSessionUid.isBlank()) playback.isPlaying else authoritativePlaying
            // Collects the player's position, buffer, duration, target, sequence and decoder
            // readiness together with the authority and local flags, for the chosen policy to
            // evaluate.
            val sample = ChatSyncSample(
                activePlayer.currentPosition,
                activePlayer.bufferedPosition,
                activePlayer.duration,
                targetPositionMs,
                playback.sequence,
                activePlayer.playbackState == Player.STATE_READY || activePlayer.playbackState == Player.STATE_ENDED,
                lastAuthorityResponseElapsedMs?.let { chatAuthorityFresh(it, chatMonotonicMs()) } ?: true,
                playbackCommandPending,
                locallyPaused,
                shouldPlay,
                playback.isPreparing,
                publicWatchRecoveryTarget?.let { mediaSession.recoveryRangeCached(it, activePlayer.duration) } ?: false,
            )
            val decision = if (playback.publicWatchSessionUid.isNotBlank()) {
                publicWatchSyncPolicy.evaluate(sample)
            } else {
                // Prefetch positions fall back in order: explicit prefetch positions, then
                // first-play plus fallback positions, then offsets added to the target. For
                // example, offsets [5_000, 15_000] with a target of 120_000 give [125_000,
                // 135_000].
                val prefetchPositions = playback.syncPolicy.prefetchPositionsMs.ifEmpty {
                    (listOfNotNull(playback.syncPolicy.firstPlayPositionMs) + playback.syncPolicy.fallbackPositionsMs).ifEmpty {
                        playback.syncPolicy.prefetchOffsetsMs.map { targetPositionMs + it }
                    }
                }
                // Keeps only the recovery targets whose session already reports the range around
                // them as cached.
                val cachedTargets = recoveryPrefetchTargets.filterIndexed { index, target ->
                    recoverySessions[index].recoveryRangeCached(target, activePlayer.duration)
                }
                syncPolicy.evaluate(
                    sample,
                    prefetchPositions,
                    cachedTargets.toSet(),
                    playback.syncPolicy.toleranceMs,
                    playback.syncPolicy.action,
                )
            }
            // Logs only when a seek is decided or the loading flag flips, not on every tick.
            // driftMs is positive when the player is behind, e.g. target 30_000 and current 28_500
            // give 1_500.
            if (decision.seekToMs != null || synchronizationLoading != decision.loading) {
                Log.i(
                    "MovieBoxPlayback",
                    JSONObject()
                        .put(
                            "event",
                            when {
                                decision.seekToMs != null -> "chat_sync_seek"
                                decision.loading -> "chat_sync_hold"
                                else -> "chat_sync_ready"
                            },
                        )
                        .put("loadSession", synchronizationTrace)
                        .put("driftMs", targetPositionMs - activePlayer.currentPosition)
                        .put("forwardBufferMs", (activePlayer.bufferedPosition - activePlayer.currentPosition).coerceAtLeast(0L))
                        .put("decoderState", activePlayer.playbackState)
                        .toString(),
                )
            }
            // The next tick's prefetch targets and the loading overlay both come from this
            // decision, and the 500 ms loop reads the targets too.
            synchronizationLoading = decision.loading
            recoveryPrefetchTargets = decision.prefetchTargetsMs
            publicWatchRecoveryTarget = decision.prefetchTargetMs
            // Readiness is signalled at most once every two seconds.
            if (decision.preparationReady && chatMonotonicMs() - lastPreparationSignalMs >= 2_000L) {
                lastPreparationSignalMs = chatMonotonicMs()
                // The readiness heartbeat reports the player's actual position with playing set to
                // true.
                latestPlaybackHeartbeat(activePlayer.currentPosition, true)
            }
            // Speed is only written when it differs, so an unchanged decision does not reset the
            // playback parameters every 250 ms.
            if (activePlayer.playbackParameters.speed != decision.speed) {
                activePlayer.setPlaybackSpeed(decision.speed)
            }
            // A null seek or play in the decision leaves the player as it is.
            decision.seekToMs?.let { activePlayer.seekTo(it) }
            decision.play?.let { if (it) activePlayer.play() else activePlayer.pause() }
            delay(250)
        }
    }
    // Restarted by every interaction bump, so the controls hide three seconds after the last tap
    // or drag, and only when shouldAutoHideChatPlayerChrome allows it.
    LaunchedEffect(isLandscape, playing, controlsVisible, controlsInteraction) {
        if (shouldAutoHideChatPlayerChrome(isLandscape, playing, controlsVisible)) {
            delay(3_000)
            controlsVisible = false
        }
    }
    // When the layout is compacted for the keyboard, all chrome stays hidden whatever
    // controlsVisible says.
    val chromeVisible = controlsVisible && !compactForKeyboard

    // The test tag tells a ready player apart from the poster fallback.
    Card(
        modifier = (if (isLandscape) Modifier.fillMaxSize() else Modifier.fillMaxWidth())
            .testTag(if (player == null) "chat_playback_fallback" else "chat_embedded_player"),
        shape = RoundedCornerShape(if (isLandscape) 0.dp else 20.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
        Column(if (isLandscape) Modifier.fillMaxSize() else Modifier) {
            // The top bar is hidden in full screen; a separate exit button is drawn over the video
            // instead.
            AnimatedVisibility(chromeVisible && !isFullScreen) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = onMinimize) {
                        Icon(Icons.Outlined.KeyboardArrowDown, contentDescription = null)
                    }
                    Text(
                        text = playback.title,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The quality menu appears only with more than one source. Picking one changes
                    // streamUrl and so playerKey, which rebuilds the player at the session-scoped
                    // position.
                    if (playback.playbackSources.size > 1) {
                        Box {
                            TextButton(
                                onClick = { qualityMenuOpen = true },
                                enabled = canDriveSharedTimeline && !playbackCommandPending,
                            ) { Text(deliveryType, style = MaterialTheme.typography.labelSmall) }
                            DropdownMenu(expanded = qualityMenuOpen, onDismissRequest = { qualityMenuOpen = false }) {
                                playback.playbackSources.forEach { source ->
                                    DropdownMenuItem(
                                        text = { Text(source.deliveryType) },
                                        onClick = {
                                            selectedSourceUri = source.logicalUri
                                            qualityMenuOpen = false
                                        },
                                    )
                                }
                            }
                        }
                    }
                    // The previous- and next-episode buttons show only when the snapshot names
                    // one, and are disabled while a command is pending.
                    playback.previousEpisodeId?.let { previousEpisodeId ->
                        TextButton(
                            onClick = { onNavigateEpisode(previousEpisodeId) },
                            enabled = !playbackCommandPending,
                        ) { Text("قسمت قبلی", style = MaterialTheme.typography.labelSmall) }
                    }
                    playback.nextEpisodeId?.let { nextEpisodeId ->
                        TextButton(
                            onClick = { onNavigateEpisode(nextEpisodeId) },
                            enabled = !playbackCommandPending,
                        ) { Text("قسمت بعدی", style = MaterialTheme.typography.labelSmall) }
                    }
                    IconButton(onClick = onToggleLandscape) {
                        Icon(
                            if (isFullScreen) Icons.Outlined.FullscreenExit else Icons.Outlined.ScreenRotation,
                            contentDescription = null,
                        )
                    }
                }
            }
            // Landscape fills the remaining height, keyboard mode uses a fixed 128 dp strip, and
            // otherwise the box keeps a 16:9 ratio.
            Box(
                modifier = (
                    when {
                        isLandscape -> Modifier.fillMaxWidth().weight(1f)
                        compactForKeyboard -> Modifier.fillMaxWidth().height(128.dp)
                        else -> Modifier.fillMaxWidth().aspectRatio(16f / 9f)
                    }
                    )
                    .background(Color.Black)
                    .clickable {
                        // A tap on the video while the keyboard is up dismisses it and clears
                        // focus, then shows the controls.
                        if (keyboardVisible) {
                            softwareKeyboard?.hide()
                            focusManager.clearFocus()
                        }
                        controlsVisible = true
                        controlsInteraction++
                    },
            ) {
                // The PlayerView's built-in controller is off because the overlay below draws its
                // own controls.
                if (player != null) {
                    AndroidView(
                        factory = { viewContext ->
                            PlayerView(viewContext).also { view ->
                                view.player = player
                                view.useController = false
                                // Full screen crops to fill (ZOOM), while windowed mode
                                // letterboxes (FIT); the update block reapplies this when
                                // isFullScreen changes.
                                view.resizeMode = if (isFullScreen) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
                                view.setBackgroundColor(android.graphics.Color.BLACK)
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = {
                            it.player = player
                            it.resizeMode = if (isFullScreen) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
                        },
                    )
                } else {
                    // Without a ready player the poster is shown, keyed by the title uid, or by
                    // the session uid when that is blank.
                    MovieBoxImage(
                        playback.titlePublicUid.ifBlank { playback.sessionPublicUid },
                        "\u067e\u0648\u0633\u062a\u0631 ${playback.title}",
                        Modifier.fillMaxSize(),
                        playback.localPosterKey,
                        playback.posterUrl,
                    )
                    when (val currentState = playerState) {
                        EmbeddedPlayerState.Loading -> LinearProgressIndicator(
                            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
                        )
                        is EmbeddedPlayerState.Failed -> Column(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
                                .padding(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = currentState.message,
                                modifier = Modifier.testTag("chat_playback_error"),
                                color = Color.White,
                            )
                            // Retry is offered only when the snapshot's stream URL passes
                            // isSupportedDirectMediaUrl; it bumps retryKey to rebuild the player.
                            if (isSupportedDirectMediaUrl(playback.streamUrl)) {
                                TextButton(onClick = { retryKey++ }) { Text("تلاش دوباره") }
                            }
                        }
                        is EmbeddedPlayerState.Ready -> Unit
                    }
                }
                // A transparent layer over the video takes the same taps. It is placed after the
                // player view so it sits above it.
                Box(
                    Modifier
                        .matchParentSize()
                        .clickable {
                            if (keyboardVisible) {
                                softwareKeyboard?.hide()
                                focusManager.clearFocus()
                            }
                            controlsVisible = true
                            controlsInteraction++
                        },
                )
                // Because && binds tighter than ||, this means: still loading, or a player exists
                // and is either buffering or held by synchronization.
                if (playerState is EmbeddedPlayerState.Loading || player != null && (buffering || synchronizationLoading)) {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(18.dp)
                            .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(16.dp))
                            .padding(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp).testTag("chat_playback_buffering"),
                            color = Color.White,
                        )
                        Text(
                            text = "\u0628\u0647 \u062f\u0644\u06cc\u0644 \u0633\u06cc\u0646\u06a9 \u0634\u062f\u0646 \u067e\u062e\u0634 \u0628\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u0628\u0633\u062a\u0647 \u0628\u0647 \u0633\u0631\u0639\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0647\u0631 \u062f\u0648\u06cc \u0634\u0645\u0627 \u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u0644\u0648\u062f \u0639\u0646\u0648\u0627\u0646 \u06a9\u0645\u06cc \u0637\u0648\u0644 \u0628\u06a9\u0634\u062f",
                            modifier = Modifier.padding(top = 8.dp),
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Captured once so the click handler uses the same id that the visibility check
                // was given.
                val nextEpisodeId = playback.nextEpisodeId
                androidx.compose.animation.AnimatedVisibility(
                    shouldSuggestNextEpisode(position, playback.durationMs, nextEpisodeId),
                    modifier = Modifier.align(Alignment.TopCenter).padding(start = 10.dp, top = 10.dp, end = 10.dp),
                ) {
                    TextButton(
                        onClick = { nextEpisodeId?.let(onNavigateEpisode) },
                        modifier = Modifier.background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(16.dp)),
                    ) { Text("قسمت بعدی ${playback.title}", color = Color.White) }
                }
                if (chromeVisible) {
                    // The central controls stay hidden while buffering or while synchronization
                    // holds, so no command is sent mid-recovery.
                    if (player != null && !buffering && !synchronizationLoading) {
                        Row(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(28.dp)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Rewinds 10 s from sharedPosition, which uses the authority's
                            // projection while paused locally, and sends it as a shared seek.
                            IconButton(
                                onClick = { seekShared(sharedPosition() - 10_000L) },
                                enabled = !playbackCommandPending && canSeekSharedPlayback(canDriveSharedTimeline, playback.canSeek),
                            ) { Icon(Icons.Outlined.Replay10, contentDescription = null, tint = Color.White) }
                            // The personal pause button affects only this client; the shared
                            // timeline continues without it.
                            if (hasPersonalPause) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    IconButton(
                                        onClick = {
                                            if (player.playWhenReady) {
                                                player.pause()
                                                locallyPaused = true
                                                latestLocalPlaybackCommand(player.currentPosition, false)
                                            } else {
                                                val projectedPositionMs = projectAuthoritativePosition(
                                                    authoritativePositionMs,
                                                    authoritativePlaying,
                                                    observedAt,
                                                    System.currentTimeMillis(),
                                                    playback.durationMs,
                                                )
                                                player.seekTo(personalResumePositionMs(player.currentPosition, projectedPositionMs))
                                                locallyPaused = false
                                                player.play()
                                                latestLocalPlaybackCommand(player.currentPosition, true)
                                            }
                                            playing = player.playWhenReady
                                            controlsVisible = true
                                            controlsInteraction++
                                        },
                                        modifier = Modifier.size(48.dp),
                                        enabled = canResumePersonalPlayback(player.playWhenReady, authoritativePlaying),
                                    ) {
                                        Icon(
                                            if (playing) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                                            contentDescription = null,
                                            tint = colors.socialAccent,
                                        )
                                    }
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Icon(
                                            Icons.Outlined.PersonOutline,
                                            contentDescription = null,
                                            modifier = Modifier.size(12.dp),
                                            tint = colors.socialAccent,
                                        )
                                        Text(
                                            "\u0641\u0642\u0637 \u0645\u0646",
                                            color = colors.socialAccent,
                                            style = MaterialTheme.typography.labelSmall,
                                        )
                                    }
                                }
                            }
                            // The shared button is offered only to clients that can drive the
                            // timeline. It also clears locallyPaused, so pressing it rejoins the
                            // shared timeline.
                            if (canDriveSharedTimeline) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    IconButton(
                                        onClick = {
                                            val command = sharedToggleCommand(sharedPosition(), authoritativePlaying, decoderEnded)
                                            locallyPaused = false
                                            player.seekTo(command.positionMs)
                                            if (command.isPlaying) player.play() else player.pause()
                                            latestPlaybackCommand(command.positionMs, command.isPlaying)
                                            playing = player.playWhenReady
                                            controlsVisible = true
                                            controlsInteraction++
                                        },
                                        modifier = Modifier.size(48.dp),
                                        enabled = !playbackCommandPending,
                                    ) {
                                        Icon(
                                            when {
                                                // An ended decoder shows replay first; otherwise the
                                                // icon follows the authority's playing flag, not the
                                                // local player's.
                                                decoderEnded -> Icons.Outlined.Replay
                                                authoritativePlaying -> Icons.Outlined.Pause
                                                else -> Icons.Outlined.PlayArrow
                                            },
                                            contentDescription = if (controlMode == PlaybackControlMode.PAIR) "\u0647\u0631 \u062f\u0648" else "\u0647\u0645\u0647",
                                            tint = colors.primary,
                                        )
                                    }
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Icon(
                                            Icons.Outlined.People,
                                            contentDescription = null,
                                            modifier = Modifier.size(12.dp),
                                            tint = colors.primary,
                                        )
                                        Text(
                                            if (controlMode == PlaybackControlMode.PAIR) "\u0647\u0631 \u062f\u0648" else "\u0647\u0645\u0647",
                                            color = colors.primary,
                                            style = MaterialTheme.typography.labelSmall,
                                        )
                                    }
                                }
                            }
                            // Skips 10 s forward from sharedPosition. seekShared clamps the target
                            // to the duration when one is known.
                            IconButton(
                                onClick = { seekShared(sharedPosition() + 10_000L) },
                                enabled = !playbackCommandPending && canSeekSharedPlayback(canDriveSharedTimeline, playback.canSeek),
                            ) { Icon(Icons.Outlined.Forward10, contentDescription = null, tint = Color.White) }
                        }
                    }
                }
                // In full screen the top bar is hidden, so this is the only way back out.
                if (chromeVisible && isFullScreen) {
                    IconButton(
                        onClick = onToggleLandscape,
                        modifier = Modifier.align(Alignment.TopEnd),
                    ) { Icon(Icons.Outlined.FullscreenExit, contentDescription = null, tint = Color.White) }
                }
                androidx.compose.animation.AnimatedVisibility(
                    chromeVisible,
                    modifier = Modifier.align(Alignment.BottomCenter),
                ) {
                    // Dragging moves only the local position. The shared seek is sent once on
                    // release, from onValueChangeFinished. The range end is at least 1, so an
                    // unknown duration of 0 still yields a non-empty 0..1 range.
                    Slider(
                        value = position.coerceAtLeast(0L).toFloat(),
                        onValueChange = {
                            sliderDragging = true
                            position = it.toLong()
                            controlsInteraction++
                        },
                        onValueChangeFinished = {
                            sliderDragging = false
                            seekShared(position)
                        },
                        enabled = player != null && !playbackCommandPending &&
                            canSeekSharedPlayback(canDriveSharedTimeline, playback.canSeek),
                        valueRange = 0f..playback.durationMs.coerceAtLeast(1L).toFloat(),
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    )
                }
            }
        }
    }
}

/*
 * Renders a chat voice message as a play/pause button, a waveform that fills as playback advances,
 * and a time label, and plays the audio through an ExoPlayer built on first use.
 * VoiceMessageBubble resolves the message's voice URI to a playback source once. It keeps
 * isPlaying, position and playbackFailed as Compose state written by the player listener, a
 * polling effect and the click handler. The polling effect feeds position into the waveform and
 * label, and a disposal effect releases the player. PlaybackIcon draws the button glyph from
 * isPlaying.
 */
@Composable
fun VoiceMessageBubble(
    message: ChatMessage,
    palette: ChatBubblePalette = telegramChatPalette(message.isMine),
) {
    val context = LocalContext.current
    val voiceUri = message.voiceUri
    val playbackSource = remember(voiceUri) {
        when {
            voiceUri == null -> null
            voiceUri.startsWith("voice://") -> {
                VoiceRecordingController.resolveLocalReference(context, voiceUri)?.let { VoicePlaybackSource(it, false) }
            }

            voiceUri.startsWith("content://") || voiceUri.startsWith("file:") -> {
                VoicePlaybackSource(voiceUri, false)
            }

            else -> resolveRemoteVoicePlaybackSource(
                ApiConnection.destination(voiceUri),
                ApiConnection.apiBaseUrl(),
            )
        }
    }

    val messageId = message.publicUid
    // These states are keyed on publicUid, so when the message changes the bubble starts again
    // with no player, not playing, position zero and no error shown.
    var player by remember(messageId) { mutableStateOf<ExoPlayer?>(null) }
    var isPlaying by remember(messageId) { mutableStateOf(false) }
    var position by remember(messageId) { mutableLongStateOf(0L) }
    var playbackFailed by remember(messageId) { mutableStateOf(false) }
    // A missing duration counts as zero, which pins progress at 0 and makes the label format a
    // zero duration.
    val durationMs = message.voiceDurationMs ?: 0L

    // Releases the player when the bubble leaves composition. The delegated read sees whichever
    // player the click handler last stored, and setting it to null keeps the released instance
    // from being picked up again.
    DisposableEffect(Unit) {
        onDispose {
            player?.release()
            player = null
        }
    }

    // Polls the playback position while the voice message is playing.
    LaunchedEffect(player, isPlaying) {
        // The effect restarts whenever player or isPlaying changes, so setting isPlaying to true
        // in the click handler starts the loop. It samples every 250 ms, about four times a
        // second, and ends itself once playback is paused, has ended or the player is gone.
        while (isPlaying) {
            position = player?.currentPosition ?: 0L
            val activePlayer = player
            if (activePlayer == null || !activePlayer.playWhenReady || activePlayer.playbackState == Player.STATE_ENDED) {
                isPlaying = false
            }
            delay(250L)
        }
    }

    // Forces left-to-right so that, under a right-to-left layout, the button stays before the
    // waveform and the waveform fills from left to right as the position advances.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = Modifier
                .widthIn(min = 220.dp, max = 280.dp)
                .heightIn(min = 54.dp)
                .semantics {
                    // The accessibility description carries the total duration, not the current
                    // position.
                    contentDescription = "پیام صوتی ${formatChatDuration(durationMs)}"
                }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            IconButton(
                onClick = {
                    playbackFailed = false
                    val currentPlayer = player ?: run {
                        // Not null here, because the button is enabled only when playbackSource is
                        // not null.
                        val source = playbackSource!!
                        // Only sources that require authorization get a Bearer header, and only
                        // when the stored token is non-blank. Otherwise the media source factory
                        // receives an empty map.
                        val headers = if (source.requiresAuthorization) {
                            AuthStore(context).getToken()
                                ?.takeIf(String::isNotBlank)
                                ?.let { token -> mapOf("Authorization" to "Bearer $token") }
                                .orEmpty()
                        } else {
                            emptyMap()
                        }
                        // The player is built on the first tap, not during composition, so bubbles
                        // that are never played hold no player.
                        ExoPlayer.Builder(context)
                            .setMediaSourceFactory(routedMediaSourceFactory(context, headers))
                            .build()
                            .also { createdPlayer ->
                                createdPlayer.addListener(
                                    object : Player.Listener {
                                        // The listener keeps Compose state in line with the
                                        // player: isPlaying follows the player, reaching the end
                                        // clears it, and an error clears it and shows the retry
                                        // text.
                                        override fun onIsPlayingChanged(playing: Boolean) {
                                            isPlaying = playing
                                        }

                                        override fun onPlaybackStateChanged(playbackState: Int) {
                                            if (playbackState == Player.STATE_ENDED) {
                                                isPlaying = false
                                            }
                                        }

                                        override fun onPlayerError(error: PlaybackException) {
                                            isPlaying = false
                                            playbackFailed = true
                                        }
                                    }
                                )
                                createdPlayer.setMediaItem(MediaItem.fromUri(source.uri))
                                createdPlayer.prepare()
                                // Stored so that later taps reuse this instance and the disposal
                                // effect can release it.
                                player = createdPlayer
                            }
                    }
                    if (currentPlayer.playWhenReady && currentPlayer.playbackState != Player.STATE_ENDED) {
                        currentPlayer.pause()
                    } else {
                        // After the end, playing again restarts from zero. position is reset at
                        // once so the waveform and label clear before the next poll.
                        if (currentPlayer.playbackState == Player.STATE_ENDED) {
                            currentPlayer.seekTo(0L)
                            position = 0L
                        }
                        currentPlayer.play()
                    }
                    isPlaying = currentPlayer.playWhenReady
                },
                modifier = Modifier
                    .size(48.dp)
                    .testTag("chat_voice_play_${message.publicUid}"),
                enabled = playbackSource != null,
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = palette.accent,
                    contentColor = palette.background,
                    disabledContainerColor = palette.accent.copy(alpha = 0.6f),
                    disabledContentColor = palette.background,
                ),
            ) {
                PlaybackIcon(isPlaying = isPlaying)
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val waveform = remember(message.voiceWaveform) {
                    normalizedVoiceWaveform(message.voiceWaveform)
                }
                // Worked example: 3000 ms into a 12000 ms message gives 0.25. Positions past the
                // stated duration are clamped to 1.
                val progress = if (durationMs <= 0L) {
                    0f
                } else {
                    (position.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
                }
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(26.dp)
                        .testTag("chat_voice_waveform_${message.publicUid}"),
                ) {
                    // Without waveform samples, a flat faded midline is drawn instead of bars.
                    if (waveform.isEmpty()) {
                        drawLine(
                            color = palette.accent.copy(alpha = 0.35f),
                            start = Offset(0f, size.height / 2f),
                            end = Offset(size.width, size.height / 2f),
                            strokeWidth = 2.dp.toPx(),
                            cap = StrokeCap.Round,
                        )
                    } else {
                        // Each sample gets an equal slot with its bar centered in it. For a 200 px
                        // canvas and 40 samples, step is 5 px and the bars sit at 2.5, 7.5 and so
                        // on.
                        val step = size.width / waveform.size.toFloat()
                        waveform.forEachIndexed { index, value ->
                            val x = (index.toFloat() + 0.5f) * step
                            // A value of 1 spans the full canvas height. The 2 dp floor keeps
                            // near-zero samples visible.
                            val barHeight = (value * size.height).coerceAtLeast(2.dp.toPx())
                            // A bar is filled when its center fraction is at or below progress.
                            // With 8 bars and progress 0.25, bar 1 (center 0.1875) is filled and
                            // bar 2 (0.3125) is faded.
                            val color = if ((index.toFloat() + 0.5f) / waveform.size.toFloat() <= progress) {
                                palette.accent
                            } else {
                                palette.accent.copy(alpha = 0.35f)
                            }
                            drawLine(
                                color = color,
                                start = Offset(x, (size.height - barHeight) / 2f),
                                end = Offset(x, (size.height + barHeight) / 2f),
                                strokeWidth = minOf(3.dp.toPx(), step * 0.65f),
                                cap = StrokeCap.Round,
                            )
                        }
                    }
                }
                // Shows the running position while playing or once playback has advanced, and the
                // total duration before the first play.
                Text(
                    text = formatChatDuration(
                        if (isPlaying || position > 0L) position else durationMs,
                    ),
                    color = palette.accent,
                    style = MaterialTheme.typography.labelSmall,
                )
                // playbackFailed is cleared at the start of the next tap, so this text disappears
                // as soon as the user retries.
                if (playbackFailed) {
                    Text(
                        text = "پخش ویس ممکن نشد؛ دوباره تلاش کنید",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun PlaybackIcon(isPlaying: Boolean) {
    // Reads the content color that IconButton provides, which here is palette.background.
    val color = LocalContentColor.current
    Canvas(
        modifier = Modifier.size(26.dp),
    ) {
        // Pause glyph: two 5 dp rounded bars starting at 26% and 58% of the width, each spanning
        // 64% of the height from 18% down.
        if (isPlaying) {
            val barWidth = 5.dp.toPx()
            drawRoundRect(
                color = color,
                topLeft = Offset(size.width * 0.26f, size.height * 0.18f),
                size = Size(barWidth, size.height * 0.64f),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(barWidth * 0.5f),
            )
            drawRoundRect(
                color = color,
                topLeft = Offset(size.width * 0.58f, size.height * 0.18f),
                size = Size(barWidth, size.height * 0.64f),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(barWidth * 0.5f),
            )
        } else {
            // Play glyph: a triangle with its flat side at 30% of the width and its tip at 82%,
            // centered vertically.
            val path = androidx.compose.ui.graphics.Path().apply {
                moveTo(size.width * 0.30f, size.height * 0.16f)
                lineTo(size.width * 0.30f, size.height * 0.84f)
                lineTo(size.width * 0.82f, size.height * 0.50f)
                close()
            }
            drawPath(path = path, color = color)
        }
    }
}
