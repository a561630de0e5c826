/*
 * Plays an editorial video in Compose by hosting a Media3 PlayerView around an ExoPlayer, which is
 * rebuilt whenever the media uid, URL or valid subtitle list changes. Saveable state per media uid
 * holds the resume position and the requested play intent. LaunchedEffects push that intent, along
 * with volume, repeat mode and seek requests, into the player. A DisposableEffect listens to
 * player and lifecycle events to track buffering, errors and tracks, and saves the position before
 * pausing or releasing. Mute, subtitle, paused, spinner and retry overlays are drawn from the same
 * state, and the decorative flag strips sound, controls, gestures and overlays.
 */
package com.example.streamingapp.presentation.editorial

import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.streamingapp.data.connection.routedMediaSourceFactory
import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.data.editorial.chapterSeekMs
import com.example.streamingapp.data.editorial.editorialSubtitleFormatIdMatches
import com.example.streamingapp.data.editorial.shouldPlayEditorialVideo
import com.example.streamingapp.data.editorial.validEditorialSubtitles

/**
 * seekToMs only takes effect together with a new positive seekRequestId. A non-null muted makes
 * mute controlled by the caller through onMutedChange, while null keeps it in saveable local
 * state.
 */
@Composable
fun EditorialVideo(
    media: EditorialMedia,
    modifier: Modifier = Modifier,
    fillScreen: Boolean = false,
    seekToMs: Long? = null,
    seekRequestId: Int = 0,
    suspended: Boolean = false,
    subtitlePaddingBottom: Int = 0,
    onControllerVisibilityChange: (Boolean) -> Unit = {},
    loop: Boolean = false,
    decorative: Boolean = false,
    onEnded: () -> Unit = {},
    controlsHidden: Boolean = false,
    muted: Boolean? = null,
    onMutedChange: (Boolean) -> Unit = {},
    onDoubleTap: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Playback position and play intent survive configuration changes, per media item.
    val mediaKey = media.uid
    // Written when the lifecycle drops below STARTED and on dispose, and read only when a player
    // is built, so a rebuilt or recreated player resumes there instead of at zero.
    val resumePositionMs = rememberSaveable(mediaKey) { mutableLongStateOf(0L) }
    // Holds the requested play intent, not the player's actual state. It starts true only for
    // fillScreen, so inline videos wait for a tap or a seek request, and the effect at 201
    // combines it with foreground and suspension.
    val playWhenReady = rememberSaveable(mediaKey) { mutableStateOf(fillScreen) }

    // Muted by default unless the caller controls mute via `muted`/`onMutedChange`.
    var isMutedByDefault by rememberSaveable { mutableStateOf(true) }
    // When the caller passes muted, the local flag is ignored entirely.
    val isMuted = muted ?: isMutedByDefault
    // Flips the effective value. With muted = false passed in, onMutedChange(true) is called, and
    // nothing changes on screen until the caller passes true back.
    val toggleMute = {
        if (muted == null) {
            isMutedByDefault = !isMuted
        } else {
            onMutedChange(!isMuted)
        }
    }

    // Reset per media uid. isBuffering starts true so the spinner shows until the first READY or
    // error.
    var hasError by remember(mediaKey) { mutableStateOf(false) }
    var isBuffering by remember(mediaKey) { mutableStateOf(true) }
    // Seeded from the current lifecycle state, so a video composed while the owner is already
    // stopped does not start. The observer at 182 keeps it current afterwards.
    var isInForeground by remember(lifecycleOwner) {
        mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    // These holders let listeners created once (player listener, gesture detector, visibility
    // listener) read the latest callbacks and suspension without being recreated.
    val currentSuspended = rememberUpdatedState(suspended)
    val currentOnControllerVisibilityChange = rememberUpdatedState(onControllerVisibilityChange)
    val currentOnEnded = rememberUpdatedState(onEnded)
    val currentOnDoubleTap = rememberUpdatedState(onDoubleTap)
    // The subtitle menu's indexes refer to positions in this filtered list, not in media.
    val subtitleConfigs = remember(media) { validEditorialSubtitles(media) }
    var subtitleMenuExpanded by remember { mutableStateOf(false) }
    // Filled by onTracksChanged and read by the subtitle menu to find which loaded text track
    // belongs to each config.
    var currentTracks by remember(mediaKey) { mutableStateOf(Tracks.EMPTY) }

    // Any key change builds a new player, and the DisposableEffect keyed on player releases the
    // old one. Because the new player seeks to resumePositionMs, which the old effect's onDispose
    // wrote, playback continues from the same spot.
    val player = remember(context, mediaKey, media.url, subtitleConfigs) {
        val mediaSourceFactory = routedMediaSourceFactory(context)
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
            .apply {
                // Each config becomes a sideloaded subtitle whose id is later matched against
                // loaded track format ids in the menu.
                val subtitleItems = subtitleConfigs.map { subtitle ->
                    MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url))
                        .setId(subtitle.id)
                        .setLanguage(subtitle.language)
                        .setLabel(subtitle.label)
                        .setMimeType(subtitle.mime)
                        .build()
                }
                setMediaItem(
                    MediaItem.Builder()
                        .setUri(media.url)
                        .setSubtitleConfigurations(subtitleItems)
                        .build(),
                )
                // Text tracks start disabled, so no subtitle shows until one is picked from the
                // menu.
                trackSelectionParameters = trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
                // Sets only the initial volume from the values at build time; the effect at 205
                // keeps it in sync afterwards.
                volume = if (isMuted || decorative) 0f else 1f
            }
    }

    // Keyed on player as well, so a rebuilt player gets a fresh listener and observer, and the old
    // one is released.
    DisposableEffect(player, lifecycleOwner) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // A new buffering phase also clears a previous error, which hides the retry
                    // panel once playback recovers.
                    Player.STATE_BUFFERING -> {
                        isBuffering = true
                        hasError = false
                    }
                    Player.STATE_READY -> {
                        isBuffering = false
                        hasError = false
                    }
                    Player.STATE_ENDED -> {
                        // Calls whichever onEnded the latest composition passed, through the
                        // updated-state holder.
                        currentOnEnded.value()
                    }
                    else -> isBuffering = false
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                hasError = true
                isBuffering = false
            }

            // Only user-request changes are recorded, and only while in the foreground and not
            // suspended. This keeps a pause forced by backgrounding or suspension from overwriting
            // the saved intent.
            override fun onPlayWhenReadyChanged(ready: Boolean, reason: Int) {
                // Keep play/pause chosen from the controller while the video is active.
                if (
                    reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST &&
                    isInForeground &&
                    !currentSuspended.value
                ) {
                    playWhenReady.value = ready
                }
            }

            // Each update recomposes the subtitle menu, so items enable and show check marks once
            // tracks load.
            override fun onTracksChanged(tracks: Tracks) {
                currentTracks = tracks
            }
        }

        // Runs on every lifecycle event. On falling below STARTED it saves the position and
        // pauses. isInForeground is already false by then, so the resulting play-when-ready change
        // is not stored as intent.
        val observer = LifecycleEventObserver { _, _ ->
            isInForeground = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            if (!isInForeground) {
                resumePositionMs.longValue = player.currentPosition
                player.pause()
            }
        }

        // Seeking before prepare makes loading start at the saved position rather than at
        // zero.
        player.seekTo(resumePositionMs.longValue)
        player.prepare()

        player.addListener(listener)
        lifecycleOwner.lifecycle.addObserver(observer)

        // The position is read before release so it can seed the next player built for this media.
        onDispose {
            resumePositionMs.longValue = player.currentPosition
            player.removeListener(listener)
            lifecycleOwner.lifecycle.removeObserver(observer)
            player.release()
        }
    }

    // Re-evaluated whenever foreground, suspension or intent changes; the fourth argument is
    // always true here.
    LaunchedEffect(player, isInForeground, playWhenReady.value, suspended) {
        player.playWhenReady = shouldPlayEditorialVideo(!suspended, isInForeground, playWhenReady.value, true)
    }

    // Decorative videos are always silent regardless of mute state.
    LaunchedEffect(player, isMuted, decorative) {
        player.volume = if (isMuted || decorative) 0f else 1f
    }

    LaunchedEffect(player, loop) {
        player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    // The id acts as the trigger, so seeking to the same position twice needs a new id, and an id
    // of zero or below is ignored. For example, seekToMs = 90_500 is checked as 90.5 seconds
    // against media.durationSeconds. A null result from chapterSeekMs drops the request, while a
    // non-null one seeks in milliseconds and marks the video to play.
    // The last handled id, so a rebuilt player or another media item does not repeat a seek.
    var appliedSeekRequestId by rememberSaveable { mutableStateOf(0) }
    LaunchedEffect(player, seekRequestId) {
        if (seekRequestId <= 0 || seekRequestId == appliedSeekRequestId) return@LaunchedEffect
        appliedSeekRequestId = seekRequestId
        val seekPosition = seekToMs ?: return@LaunchedEffect
        if (chapterSeekMs(seekPosition / 1000.0, media.durationSeconds) == null) return@LaunchedEffect

        player.seekTo(seekPosition)
        playWhenReady.value = true
    }

    // The black background shows behind letterboxing; decorative videos keep whatever sits behind
    // them.
    Box(
        modifier = if (decorative) modifier else modifier.background(Color.Black),
    ) {
        // factory runs once per view, while update runs on recomposition and reassigns player, so
        // the view follows a rebuilt player.
        AndroidView(
            factory = { viewContext ->
                PlayerView(viewContext).apply {
                    this.player = player
                    useController = !decorative && !controlsHidden
                    if (!decorative) {
                        // A custom detector is installed only when double taps or hidden controls
                        // need special handling; otherwise PlayerView's own click handling toggles
                        // the controller.
                        if (onDoubleTap != null || controlsHidden) {
                            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                                // Returning true on down is required for the detector to receive
                                // the rest of the gesture.
                                override fun onDown(e: MotionEvent): Boolean = true

                                // Without a double-tap listener, taps only arrive here.
                                override fun onSingleTapUp(e: MotionEvent): Boolean =
                                    if (currentOnDoubleTap.value == null) handleTap() else false

                                // With a double-tap listener set, single taps only arrive here,
                                // after the double-tap timeout has passed without a second tap.
                                override fun onSingleTapConfirmed(e: MotionEvent): Boolean = handleTap()

                                // Returns false when no callback is set, leaving the event
                                // unconsumed.
                                override fun onDoubleTap(e: MotionEvent): Boolean {
                                    val onDoubleTapAction = currentOnDoubleTap.value ?: return false
                                    onDoubleTapAction()
                                    return true
                                }

                                // Reads the controlsHidden value captured when the view was
                                // created.
                                private fun handleTap(): Boolean {
                                    if (!controlsHidden) {
                                        // The touch listener consumes events, so the controller is toggled here.
                                        if (isControllerFullyVisible) hideController() else showController()
                                        return true
                                    }
                                    // Without controls a tap toggles play/pause.
                                    val requested = !playWhenReady.value
                                    playWhenReady.value = requested
                                    player.playWhenReady = shouldPlayEditorialVideo(
                                        !currentSuspended.value,
                                        isInForeground,
                                        requested,
                                        true,
                                    )
                                    return true
                                }
                            }).apply {
                                // With long press off, a slow press still ends as a tap instead of
                                // being taken as a long press.
                                setIsLongpressEnabled(false)
                                // Removing double-tap detection makes single taps arrive through
                                // onSingleTapUp with no delay.
                                if (onDoubleTap == null) setOnDoubleTapListener(null)
                            }.also { gestureDetector ->
                                setOnTouchListener { _, event ->
                                    gestureDetector.onTouchEvent(event)
                                }
                            }
                        }
                    }
                    // ZOOM fills the area by cropping, while FIT shows the whole frame with
                    // letterboxing.
                    resizeMode = if (decorative) {
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    } else {
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
                    if (decorative) {
                        isClickable = false
                        isFocusable = false
                        // A transparent shutter lets the content behind show until the first frame
                        // renders.
                        setShutterBackgroundColor(Color.Transparent.toArgb())
                    }
                    // The controller hides itself after 3000 ms without interaction.
                    controllerShowTimeoutMs = 3000
                    // PlayerView's own spinner is turned off because the Compose spinner at 401 is
                    // drawn from isBuffering instead.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)

                    if (controlsHidden) {
                        setShowPreviousButton(false)
                        setShowNextButton(false)
                        setShowRewindButton(false)
                        setShowFastForwardButton(false)
                    }

                    // Either view may be absent from the controller layout, hence the null-safe
                    // calls.
                    findViewById<android.view.View>(androidx.media3.ui.R.id.exo_controls_background)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    findViewById<android.view.View>(androidx.media3.ui.R.id.exo_bottom_bar)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)

                    // Reports true only for View.VISIBLE, through the latest callback.
                    setControllerVisibilityListener(
                        PlayerView.ControllerVisibilityListener { visibility ->
                            currentOnControllerVisibilityChange.value(visibility == View.VISIBLE)
                        },
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { styledPlayerView ->
                styledPlayerView.player = player
                styledPlayerView.useController = !decorative && !controlsHidden
                styledPlayerView.subtitleView?.setPadding(0, 0, 0, subtitlePaddingBottom)
            },
        )

        // Mute toggle, shown independently of the player controller.
        if (!decorative) {
            // Shown outside the controller, so the mute toggle stays available while controls are
            // hidden.
            IconButton(
                onClick = toggleMute,
                modifier = Modifier.align(Alignment.TopEnd),
            ) {
                Icon(
                    imageVector = if (isMuted) {
                        Icons.AutoMirrored.Outlined.VolumeOff
                    } else {
                        Icons.AutoMirrored.Outlined.VolumeUp
                    },
                    contentDescription = if (isMuted) "روشن\u200cکردن صدا" else "بی\u200cصدا",
                    modifier = Modifier.size(22.dp),
                    tint = Color.White,
                )
            }
        }

        // The menu appears only when at least one subtitle config passed validation.
        if (!decorative && subtitleConfigs.isNotEmpty()) {
            Box(modifier = Modifier.align(Alignment.TopStart)) {
                TextButton(onClick = { subtitleMenuExpanded = true }) {
                    Text(text = "زیرنویس")
                }
                DropdownMenu(
                    expanded = subtitleMenuExpanded,
                    onDismissRequest = { subtitleMenuExpanded = false },
                ) {
                    // The "off" item clears any chosen text track override and disables text
                    // rendering again, restoring the state the player was built with.
                    DropdownMenuItem(
                        text = { Text(text = "خاموش") },
                        onClick = {
                            player.trackSelectionParameters = player.trackSelectionParameters
                                .buildUpon()
                                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                .build()
                            subtitleMenuExpanded = false
                        },
                    )
                    // For each config, this finds the first text group containing a supported
                    // track whose format id matches the config's id and list index. If none
                    // matches, for example before tracks load, the item stays disabled.
                    subtitleConfigs.forEachIndexed { index, subtitle ->
                        val groupWithIndex = currentTracks.groups.firstNotNullOfOrNull { group ->
                            if (group.type != C.TRACK_TYPE_TEXT) return@firstNotNullOfOrNull null
                            val trackIndex = (0 until group.length).firstOrNull { trackIndex ->
                                editorialSubtitleFormatIdMatches(
                                    group.getTrackFormat(trackIndex).id,
                                    subtitle.id,
                                    index,
                                ) && group.isTrackSupported(trackIndex)
                            }
                            trackIndex?.let { group to it }
                        }
                        // The check mark comes from the player's actual selection, not from the
                        // last click. Clicking enables text tracks and pins the matched track with
                        // an override.
                        DropdownMenuItem(
                            text = {
                                val selected = groupWithIndex?.let { (group, trackIndex) ->
                                    group.isTrackSelected(trackIndex)
                                } == true
                                Text(text = if (selected) "✓ ${subtitle.label}" else "${subtitle.label}")
                            },
                            enabled = groupWithIndex != null,
                            onClick = {
                                groupWithIndex?.let { (group, trackIndex) ->
                                    player.trackSelectionParameters = player.trackSelectionParameters
                                        .buildUpon()
                                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                        .setOverrideForType(
                                            TrackSelectionOverride(group.mediaTrackGroup, trackIndex),
                                        )
                                        .build()
                                }
                                subtitleMenuExpanded = false
                            },
                        )
                    }
                }
            }
        }

        // Paused indicator when controls are hidden and playback isn't requested.
        if (!decorative && controlsHidden && !playWhenReady.value && !hasError) {
            // Shown only when controls are hidden, because a tap then toggles play and there is no
            // controller to show the state.
            Icon(
                imageVector = Icons.Outlined.PlayArrow,
                contentDescription = "ریلز متوقف است",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(54.dp),
                tint = Color.White.copy(alpha = 0.85f),
            )
        }

        // Hidden during an error so the spinner and the retry panel never overlap.
        if (!decorative && isBuffering && !hasError) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
            )
        }

        if (!decorative && hasError) {
            // Retry clears the error, shows the spinner, prepares the same player again and
            // requests playback.
            Surface(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(16.dp),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = "پخش ویدیو انجام نشد؛ اتصال یا دسترسی رسانه را بررسی کنید.")
                    TextButton(
                        onClick = {
                            hasError = false
                            isBuffering = true
                            player.prepare()
                            playWhenReady.value = true
                        },
                    ) {
                        Text(text = "تلاش دوباره")
                    }
                }
            }
        }
    }
}
