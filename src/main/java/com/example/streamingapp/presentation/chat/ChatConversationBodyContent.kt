/*
 * Adapts the chat screen's state holders and view model to the long positional argument list of
 * ConversationBody. It reads the current ChatConversationUiState snapshot and ChatDetails. It
 * turns caller-owned MutableState values into callbacks that write to them: the closed and
 * minimized playback uids, the landscape and fullscreen modes, the dismissed watch messages and
 * the keyboard anchor. Voice recording is coordinated so that the VoiceRecordingController and the
 * view model agree on whether a recording is active. Playback updates go to the public watch
 * session controller when this user hosts the matching session, and to the view model's shared
 * chat playback otherwise.
 */
package com.example.streamingapp.presentation.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.player.WatchMessageActions

/**
 * Keeps no state of its own: every value that must survive recomposition arrives as a caller-owned
 * MutableState, and the lambdas below only write through it.
 */
@Composable
internal fun ChatConversationBodyContent(
    padding: PaddingValues,
    viewModel: ChatConversationViewModel,
    details: ChatDetails,
    deviceLandscape: Boolean,
    messageListState: LazyListState,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    permissionGranted: MutableState<Boolean>,
    context: Context,
    recorder: VoiceRecordingController,
    onOpenProfile: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    watchState: PublicWatchControllerState?,
    publicWatchController: PublicWatchSessionController?,
    keyboardVisible: Boolean,
    keyboardAnchor: MutableState<Triple<Int, Int, Int>?>,
    keyboardResizing: MutableState<Boolean>,
    rootKeyboardVisible: MutableState<Boolean>,
    stableKeyboardAnchor: MutableState<Triple<Int, Int, Int>?>,
    state: State<ChatConversationUiState>,
    locallyClosedPlaybackUid: MutableState<String?>,
    minimizedPlaybackUid: MutableState<String?>,
    landscapeChatMode: MutableState<Boolean>,
    playerFullScreenMode: MutableState<Boolean>,
    dismissedWatchMessages: MutableState<Set<String>>,
    attachmentChooserOpen: MutableState<Boolean>
) {
    ConversationBody(
        details,
        state.value.isPlaybackCommandPending,
        state.value.activePlaybackResponseElapsedMs,
        state.value.draftMessage,
        state.value.isRecordingVoice,
        state.value.recordingDurationMs,
        state.value.replyToMessage,
        state.value.editingMessage,
        messageListState,
        state.value.isLoadingOlderMessages,
        state.value.olderMessagesError,
        viewModel::loadOlderMessages,
        viewModel::updateDraft,
        viewModel::sendDraft,
        {
            attachmentChooserOpen.value = true
        },
        viewModel::cancelComposerContext,
        details.playbackState?.sessionPublicUid == locallyClosedPlaybackUid.value,
        details.playbackState?.sessionPublicUid == minimizedPlaybackUid.value,
        {
            minimizedPlaybackUid.value = details.playbackState?.sessionPublicUid
        },
        {
            minimizedPlaybackUid.value = null
        },
        {
            // Reopening a session that is still live only clears the local hide flags. With no
            // live session, the view model is asked to restore the latest playback.
            val playbackState = details.playbackState
            if (playbackState != null && !playbackState.isClosed) {
                locallyClosedPlaybackUid.value = null
                minimizedPlaybackUid.value = null
            } else {
                viewModel.restoreLatestPlayback()
            }
        },
        {
            // A public watch host only hides the player locally, so the watch session keeps
            // running. A user allowed to stop shared playback stops it through the view model and
            // hides it only when closePlayback invokes the callback. Anyone else just hides it
            // locally.
            val playbackState = details.playbackState
            if (playbackState != null) {
                minimizedPlaybackUid.value = null
                if (!playbackState.publicWatchSessionUid.isBlank() && playbackState.isPublicWatchHost) {
                    locallyClosedPlaybackUid.value = playbackState.sessionPublicUid
                } else if (playbackState.canStopSharedPlayback) {
                    viewModel.closePlayback {
                        locallyClosedPlaybackUid.value = playbackState.sessionPublicUid
                    }
                } else {
                    locallyClosedPlaybackUid.value = playbackState.sessionPublicUid
                }
            }
        },
        {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        },
        {
            // A grant cached from the launcher result short-circuits the check. Otherwise the
            // system is asked, so a permission granted earlier also counts.
            permissionGranted.value ||
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
        },
        {
            // Reads viewModel.state at call time rather than the captured snapshot. Returns true
            // only if the recorder started and the view model then reports isRecordingVoice.
            var started = false
            val currentDetails = viewModel.state.value.details
            if (currentDetails != null && canComposeChat(currentDetails)) {
                val startResult = recorder.start()
                if (startResult.isSuccess) {
                    viewModel.startVoiceRecording()
                    started = viewModel.state.value.isRecordingVoice
                    // The view model may refuse to enter recording mode; release the recorder then.
                    if (!started) {
                        recorder.cancel()
                    }
                } else {
                    // A failed recorder start is surfaced as an info message, and the lambda
                    // returns false.
                    viewModel.reportInfo("شروع ضبط پیام صوتی ممکن نشد")
                }
            }
            started
        },
        {
            // On success the recording is handed to the view model only if the chat can still be
            // composed. If it cannot, the local file is discarded and recording mode is left. Any
            // failure cancels both the recorder and the view model's recording state.
            recorder.finish().onSuccess { result ->
                val currentDetails = viewModel.state.value.details
                if (currentDetails != null && canComposeChat(currentDetails)) {
                    if (result.durationMs !in 500L..600_000L) {
                        recorder.discard(result.localReference)
                    }
                    viewModel.finishAndSendVoice(result.localReference, result.durationMs)
                } else {
                    recorder.discard(result.localReference)
                    viewModel.cancelVoiceRecording()
                }
            }.onFailure {
                recorder.cancel()
                viewModel.cancelVoiceRecording()
            }
        },
        {
            // The recorder is released before the view model leaves recording mode.
            recorder.cancel()
            viewModel.cancelVoiceRecording()
        },
        onOpenProfile,
        viewModel::selectMessage,
        state.value.sharedPlaylistPreviews,
        onOpenPlaylist,
        landscapeChatMode.value || (deviceLandscape && details.playbackState?.isClosed == false),
        playerFullScreenMode.value,
        {
            playerFullScreenMode.value = !playerFullScreenMode.value
        },
        { position, isPlaying ->
            val sharedSessionUid = details.playbackState?.publicWatchSessionUid.orEmpty()
            val activeSessionUid = watchState?.activeSession?.publicUid.orEmpty()
            // The public watch host syncs through the watch session, everyone else through the chat playback.
            if (isMatchingPublicWatchSession(sharedSessionUid, activeSessionUid) &&
                watchState != null &&
                watchState.isHost
            ) {
                publicWatchController?.heartbeat(position, if (isPlaying) "playing" else "paused")
            } else if (details.playbackState?.canControlSharedPlayback == true) {
                viewModel.updatePlayback(position, isPlaying)
            }
        },
        viewModel::updatePlayback,
        { position, isPlaying ->
            val sharedSessionUid = details.playbackState?.publicWatchSessionUid.orEmpty()
            // Periodic heartbeats use the same routing as position updates. The host path passes
            // an extra true flag to heartbeat, and the chat path uses heartbeatPlayback instead of
            // updatePlayback.
            val activeSessionUid = watchState?.activeSession?.publicUid.orEmpty()
            if (isMatchingPublicWatchSession(sharedSessionUid, activeSessionUid) &&
                watchState != null &&
                watchState.isHost
            ) {
                publicWatchController?.heartbeat(position, if (isPlaying) "playing" else "paused", true)
            } else if (details.playbackState?.canControlSharedPlayback == true) {
                viewModel.heartbeatPlayback(position, isPlaying)
            }
        },
        viewModel::navigateEpisode,
        watchState,
        { message ->
            publicWatchController?.prepareMessageActions(message) ?: WatchMessageActions(
                { viewModel.readDuringPlayback(message.publicUid) },
                { body -> viewModel.replyDuringPlayback(message.publicUid, body) }
            )
        },
        { message, body ->
            viewModel.replyDuringPlayback(message.publicUid, body)
        },
        { message ->
            viewModel.readDuringPlayback(message.publicUid)
        },
        dismissedWatchMessages.value,
        {
            // Adding an id builds a new Set, so the state write is observed. Adding an id that is
            // already present leaves the contents unchanged.
            dismissedWatchMessages.value = dismissedWatchMessages.value + it
        },
        keyboardVisible,
        rootKeyboardVisible.value,
        keyboardAnchor.value,
        {
            // Clearing the anchor also ends any resize in progress.
            keyboardAnchor.value = null
            keyboardResizing.value = false
        },
        {
            // Only the first call while the root keyboard is hidden and no resize is running
            // copies the stable anchor. Later calls during the same resize leave the anchor
            // untouched.
            if (!rootKeyboardVisible.value && !keyboardResizing.value) {
                keyboardAnchor.value = stableKeyboardAnchor.value
                keyboardResizing.value = true
            }
        },
        Modifier.padding(padding)
    )
}
