/*
 * Renders one chat conversation from the view model's state, switching between loading, error,
 * not-found, info-page and thread views, and drawing message actions, attachment, playlist and
 * profile-image sheets on top. Side effects tie platform state to the view model: lifecycle events
 * and the computed thread visibility drive setThreadVisible, and pausing, disposal, a denied
 * permission or losing the right to compose cancel voice recording in both the recorder and the
 * view model. A global layout listener and a snapshot flow of the last message row together
 * capture a list anchor from before the keyboard resizes the window. Local player flags for
 * landscape, fullscreen, minimized and locally closed sessions reset whenever chat playback ends,
 * and the orientation lease follows the landscape and fullscreen flags.
 */
package com.example.streamingapp.presentation.chat

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.ViewTreeObserver
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.streamingapp.R
import com.example.streamingapp.presentation.ScreenOrientation
import com.example.streamingapp.presentation.details.ImageGalleryViewer
import com.example.streamingapp.presentation.player.PlayerSystemBars
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.screens.findActivity
import com.example.streamingapp.presentation.theme.isoToJalali
import java.time.ZoneId
import kotlinx.coroutines.delay
import android.view.View
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.presentation.components.MovieBoxImage
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.unit.Dp
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import java.util.HashSet
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Reply
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import com.example.streamingapp.data.chat.forPresentation
import com.example.streamingapp.domain.model.chat.ChatMessageType
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.ScreenRotation

private val tehranZone: ZoneId = ZoneId.of("Asia/Tehran")

/** The Jalali day a message belongs to, by Tehran time: the header its day group shows. */
internal fun chatDayLabel(createdAt: Long): String =
    java.time.Instant.ofEpochMilli(createdAt).atZone(tehranZone).toLocalDate().toString()
        .isoToJalali()?.toDisplayString().orEmpty()

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatConversationExperience(
    viewModel: ChatConversationViewModel,
    onBack: () -> Unit,
    onOpenDirectChat: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    publicWatchController: PublicWatchSessionController? = null,
    onOpenPlaylist: (String) -> Unit = {},
    onOpenReview: (String) -> Unit = {},
    onReturnToChatList: () -> Unit = onBack
) {
    // Local flag only; the same sheet also opens from the view model's movie picker or title
    // picker state (see the condition near the end).
    val attachmentChooserOpenState = remember { mutableStateOf(false) }
    var attachmentChooserOpen by attachmentChooserOpenState
    val stateHolder = viewModel.state.collectAsState()
    val state by stateHolder
    // Keyed on the flag, so the callback runs once each time it becomes true; onReturnToChatList
    // defaults to onBack.
    LaunchedEffect(state.exitToChatList) {
        if (state.exitToChatList) onReturnToChatList()
    }
    val blockedByName = state.blockedByName
    // Drawn before and apart from the page branches, so the notice appears over whichever page is
    // active.
    if (blockedByName != null) {
        ChatBlockedNotice(
            name = blockedByName,
            onDismiss = viewModel::dismissBlockedNotice
        )
    }
    // Children write each message's bounds here through LocalMessageActionBounds, keyed by public
    // uid; it is a plain map, not snapshot state, so writes cause no recomposition, and the
    // floating actions below get null for a message that never reported bounds.
    val messageActionBounds = remember { linkedMapOf<String, IntRect>() }
    val watchState = publicWatchController?.state?.collectAsState()?.value
    val context = LocalContext.current
    val view = LocalView.current
    val messageListState = rememberLazyListState()
    // IME visibility as the layout listener last saw it from the root window insets; recreated
    // when the view changes.
    val rootKeyboardVisibleState = remember(view) { mutableStateOf(false) }
    var rootKeyboardVisible by rootKeyboardVisibleState
    // keyboardAnchor is frozen at the moment the IME toggles, while stableKeyboardAnchor follows
    // the list whenever no resize is in progress.
    val keyboardAnchorState = remember(messageListState) { mutableStateOf<Triple<Int, Int, Int>?>(null) }
    var keyboardAnchor by keyboardAnchorState
    val stableKeyboardAnchorState = remember(messageListState) { mutableStateOf<Triple<Int, Int, Int>?>(null) }
    var stableKeyboardAnchor by stableKeyboardAnchorState
    // True from the layout pass that detects an IME visibility change until the next layout pass
    // that sees no change.
    val keyboardResizingState = remember(messageListState) { mutableStateOf(false) }
    var keyboardResizing by keyboardResizingState
    LaunchedEffect(messageListState) {
        // Last visible message row as (index, distance from viewport end, size); date headers and the
        // "older messages" row are skipped.
        snapshotFlow {
            val layoutInfo = messageListState.layoutInfo
            val item = layoutInfo.visibleItemsInfo.lastOrNull { info ->
                val key = info.key as? String
                key != null && key != "older-messages" && !key.startsWith("date-")
            }
            item?.let {
                // Example: viewportEndOffset 1000, row offset 700, size 200 gives a distance of
                // 100, so the anchor is (index, 100, 200); with no message row visible the anchor
                // is null.
                Triple(it.index, layoutInfo.viewportEndOffset - it.offset - it.size, it.size)
            }
        }.collect { anchor ->
            if (!keyboardResizing) {
                stableKeyboardAnchor = anchor
            }
        }
    }
    DisposableEffect(view, messageListState) {
        // Keeps the anchor taken before the keyboard started resizing the window.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // Missing root insets count as the keyboard being hidden.
            val imeVisible = ViewCompat.getRootWindowInsets(view)
                ?.isVisible(WindowInsetsCompat.Type.ime()) == true
            // Each change marks a resize and copies the last stable anchor; the next layout with
            // no change clears the flag, so the snapshot flow resumes updating
            // stableKeyboardAnchor.
            if (imeVisible != rootKeyboardVisible) {
                keyboardResizing = true
                keyboardAnchor = stableKeyboardAnchor
                rootKeyboardVisible = imeVisible
            } else {
                keyboardResizing = false
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            // Removing the listener keeps it from outliving the view or list state it writes to.
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
    // Either source counts as open: the listener's root-inset flag or a non-zero IME bottom inset
    // seen by Compose.
    val keyboardVisible =
        rootKeyboardVisible || WindowInsets.ime.getBottom(LocalDensity.current) > 0
    val activity = remember(context) { context.findActivity() }
    // One lease per activity, released in the disposable effect below and driven by the landscape
    // and fullscreen flags.
    val orientationLease = remember(activity) { ScreenOrientation.acquire(activity) }
    val landscapeChatModeState = remember { mutableStateOf(false) }
    var landscapeChatMode by landscapeChatModeState
    val playerFullScreenModeState = remember { mutableStateOf(false) }
    var playerFullScreenMode by playerFullScreenModeState
    // Session uid of a minimized player; while it matches the visible session, the thread stays
    // visible and system bars stay out of fullscreen even in fullscreen mode.
    val minimizedPlaybackUidState = remember { mutableStateOf<String?>(null) }
    var minimizedPlaybackUid by minimizedPlaybackUidState
    // Hides a session the user closed here even though the details still report it open.
    val locallyClosedPlaybackUidState = remember { mutableStateOf<String?>(null) }
    var locallyClosedPlaybackUid by locallyClosedPlaybackUidState
    val dismissedWatchMessagesState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val snackbar = remember { SnackbarHostState() }
    // Built on the application context, remembered per context.
    val recorder = remember(context) { VoiceRecordingController(context.applicationContext) }
    // Read once per context; afterwards only the launcher result updates it.
    val permissionGrantedState = remember(context) {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    var permissionGranted by permissionGrantedState
    val permissionLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            permissionGranted = granted
            // A denial clears the view model's recording state; a grant does not start recording,
            // so the user taps again.
            if (!granted) {
                viewModel.cancelVoiceRecording()
            }
        }
    val leaveChat = {
        viewModel.leave(onReturnToChatList)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    val details = state.details
    // Playback counts as visible only while open and not the locally closed session.
    val visibleWatchState = details?.playbackState?.takeIf {
        !it.isClosed &&
            it.sessionPublicUid != locallyClosedPlaybackUid
    }
    // Example: conversation page, fullscreen on, visible session "a", minimized uid null gives
    // false, so the player covers the thread; minimizing "a" makes it true again.
    val threadVisible =
        state.currentPage == ChatConversationPage.CONVERSATION &&
            (
            !playerFullScreenMode ||
                visibleWatchState == null ||
                visibleWatchState.sessionPublicUid ==
                minimizedPlaybackUid
            )
    // Fullscreen bars apply exactly when the player, not the thread, fills the screen in
    // fullscreen mode.
    PlayerSystemBars(
        activity = activity,
        enabled = playerFullScreenMode &&
            visibleWatchState != null &&
            visibleWatchState.sessionPublicUid != minimizedPlaybackUid
    )
    // Lets the lifecycle observer, registered once per owner and view model, read the latest
    // visibility at ON_RESUME without re-registering.
    val threadVisibleState = rememberUpdatedState(threadVisible)
    DisposableEffect(recorder, viewModel) {
        onDispose {
            // Leaving composition stops the recorder and clears the view model's recording state
            // together so the two never disagree.
            recorder.cancel()
            viewModel.cancelVoiceRecording()
        }
    }
    // Resuming shows the thread and starts the realtime sync; pausing hides it, stops the sync and
    // drops any recording in progress.
    DisposableEffect(lifecycleOwner, viewModel) {
        observeLifecycle(lifecycleOwner, viewModel, recorder, threadVisibleState, this)
    }
    LaunchedEffect(
        threadVisible,
        lifecycleOwner
    ) {
        // Also requiring RESUMED keeps a visibility change while paused from marking the thread
        // visible; the observer above covers the resume itself.
        viewModel.setThreadVisible(
            threadVisible &&
                lifecycleOwner.lifecycle.currentState
                    .isAtLeast(Lifecycle.State.RESUMED)
        )
    }
    LaunchedEffect(
        details?.blocked,
        details?.chatBanned,
        details?.summary?.isClosed
    ) {
        // Reads the latest details rather than the captured ones; a recording stops once blocking,
        // a chat ban or a closed summary makes canComposeChat false.
        val currentDetails = state.details
        if (currentDetails != null && !canComposeChat(currentDetails)) {
            recorder.cancel()
            viewModel.cancelVoiceRecording()
        }
    }
    LaunchedEffect(state.isRecordingVoice) {
        // Polls every 100 ms while recording, so about 15 duration updates reach the view model
        // per 1.5 s; the loop reads the live state and ends when recording stops.
        while (state.isRecordingVoice) {
            viewModel.updateRecordingDuration(recorder.elapsedMs)
            delay(100)
        }
    }
    val infoMessage = state.infoMessage
    LaunchedEffect(infoMessage) {
        val message = state.infoMessage ?: return@LaunchedEffect
        // An action label is offered only when the view model reports a failed voice message that
        // can be retried.
        val retryLabel = "تلاش دوباره".takeIf { viewModel.canRetryFailedVoice() }
        // showSnackbar suspends until the snackbar is dismissed or its action is pressed; the
        // false argument turns off the separate dismiss action.
        val result =
            snackbar.showSnackbar(
                message,
                retryLabel,
                false
            )
        if (result == SnackbarResult.ActionPerformed) {
            viewModel.retryFailedVoice()
        }
        // Acknowledged after either result, which clears the message so the next one can trigger
        // this effect.
        viewModel.acknowledgeInfo()
    }
    BackHandler {
        // Back closes layers in priority order: message actions, fullscreen player, landscape
        // chat, info page, and only then leaves the chat.
        when {
            state.selectedMessage != null -> viewModel.dismissMessageActions()
            playerFullScreenMode -> {
                playerFullScreenMode = false
            }
            landscapeChatMode -> {
                landscapeChatMode = false
            }
            state.currentPage == ChatConversationPage.INFO -> viewModel.closeInfo()
            else -> leaveChat()
        }
    }
    LaunchedEffect(landscapeChatMode, playerFullScreenMode) {
        // Landscape is requested while either mode is on and released when both are off.
        orientationLease.landscape(landscapeChatMode || playerFullScreenMode)
    }
    DisposableEffect(orientationLease) {
        onDispose {
            orientationLease.close()
        }
    }
    val configuration = LocalConfiguration.current
    val deviceLandscape =
        configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    LaunchedEffect(
        details?.playbackState?.sessionPublicUid,
        details?.playbackState?.isClosed
    ) {
        // A new open session differs from the locally closed one, so the local close is cleared
        // and it shows; the same session stays hidden. When playback is absent or closed, every
        // local player flag resets.
        val playback = details?.playbackState
        if (playback != null && !playback.isClosed) {
            if (locallyClosedPlaybackUid != playback.sessionPublicUid) {
                locallyClosedPlaybackUid = null
            }
        } else {
            landscapeChatMode = false
            playerFullScreenMode = false
            minimizedPlaybackUid = null
            locallyClosedPlaybackUid = null
        }
    }
    LaunchedEffect(
        details?.playbackState?.publicWatchSessionUid,
        details?.playbackState?.isPublicWatchHost
    ) {
        // Only open playback restores the watch controller, and only when a controller was
        // supplied; re-runs when the watch session uid or host flag changes.
        details?.playbackState?.takeIf { !it.isClosed }?.let { playback ->
            publicWatchController?.restoreFromChatPlayback(
                playback.publicWatchSessionUid,
                playback.isPublicWatchHost
            )
        }
    }

    CompositionLocalProvider(
        LocalMessageActionBounds provides
            { uid, rect ->
                messageActionBounds[uid] = rect
            }
    ) {
        // Branch order matters: loading wins, and an error only replaces the screen when no
        // details exist; with details present the error is ignored here.
        when {
            state.isLoading -> {
                Box(
                    Modifier.fillMaxSize(),
                    Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            state.errorMessage != null &&
                details == null -> {
                Box(
                    Modifier.fillMaxSize(),
                    Alignment.Center
                ) {
                    Column(
                        horizontalAlignment =
                            Alignment.CenterHorizontally
                    ) {
                        // The delegated state cannot be smart-cast, hence the fallback to an empty
                        // string.
                        Text(state.errorMessage ?: "")
                        TextButton(
                            onClick = viewModel::refresh
                        ) {
                            Text("تلاش دوباره")
                        }
                    }
                }
            }

            details == null -> {
                Box(
                    Modifier.fillMaxSize(),
                    Alignment.Center
                ) {
                    Text("گفت‌وگو پیدا نشد")
                }
            }

            state.currentPage == ChatConversationPage.INFO -> {
                ChatInfoScreen(
                    details,
                    state.selectedInfoTab,
                    viewModel::closeInfo,
                    viewModel::selectInfoTab,
                    viewModel::toggleMute,
                    viewModel::toggleBlock,
                    viewModel::openProfileImage,
                    state.memberActions,
                    details.currentUserPublicUid,
                    onOpenDirectChat,
                    onOpenProfile,
                    viewModel::requestChat,
                    viewModel::startPlayback,
                    state.peerProfile,
                    state.peerPlaylists,
                    state.peerWatchHistory,
                    state.peerActivity,
                    state.isPeerProfileLoading,
                    viewModel::togglePeerFollow,
                    onOpenPlaylist,
                    onOpenReview,
                    Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                )
            }

            else -> {
                Box(
                    Modifier.fillMaxSize(),
                    Alignment.TopStart
                ) {
                    Image(
                        painterResource(R.drawable.chat_cinema_wallpaper),
                        null,
                        Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    Scaffold(
                        topBar = {
                            if (!playerFullScreenMode && !(deviceLandscape && landscapeChatMode)) {
                                ChatConversationHeader(
                                    details = details,
                                    onBackClick = leaveChat,
                                    onInfoClick = viewModel::openInfo,
                                    onAvatarClick = viewModel::openProfileImage,
                                    onLandscapeClick = { landscapeChatMode = true }
                                )
                            }
                        },
                        snackbarHost = { SnackbarHost(snackbar) },
                        containerColor = Color.Transparent,
                        contentWindowInsets =
                            if (playerFullScreenMode) {
                                // Zero insets in fullscreen let the thread panel, and the player
                                // inside it, use the whole window.
                                WindowInsets(0, 0, 0, 0)
                            } else {
                                ScaffoldDefaults.contentWindowInsets
                            }
                    ) { padding ->
                        ChatConversationBodyContent(
                            padding,
                            viewModel,
                            details,
                            deviceLandscape,
                            messageListState,
                            permissionLauncher,
                            permissionGrantedState,
                            context,
                            recorder,
                            onOpenProfile,
                            onOpenPlaylist,
                            watchState,
                            publicWatchController,
                            keyboardVisible,
                            keyboardAnchorState,
                            keyboardResizingState,
                            rootKeyboardVisibleState,
                            stableKeyboardAnchorState,
                            stateHolder,
                            locallyClosedPlaybackUidState,
                            minimizedPlaybackUidState,
                            landscapeChatModeState,
                            playerFullScreenModeState,
                            dismissedWatchMessagesState,
                            attachmentChooserOpenState
                        )
                    }
                    val currentWatchState = watchState
                    // Join requests come from the watch controller, not the chat details, and
                    // appear only for the host while requests are pending.
                    if (
                        currentWatchState != null &&
                        currentWatchState.isHost &&
                        currentWatchState.pendingRequests.isNotEmpty()
                    ) {
                        // Overlaid at the top of the box under the status bar, 72 dp down, so it
                        // sits above the thread rather than inside the scaffold.
                        LazyColumn(
                            modifier =
                                Modifier
                                    .align(Alignment.TopCenter)
                                    .statusBarsPadding()
                                    .padding(start = 16.dp, top = 72.dp, end = 16.dp),
                            verticalArrangement =
                                Arrangement.spacedBy(8.dp)
                        ) {
                            items(
                                currentWatchState.pendingRequests,
                                key = { it.publicUid }
                            ) { request ->
                                IncomingWatchRequestOverlay(
                                    request,
                                    onAccept = { publicWatchController?.acceptRequest(request.publicUid) },
                                    onReject = { publicWatchController?.rejectRequest(request.publicUid) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // Drawn outside the provider and after the page content, so the actions overlay every page and
    // anchor may be null.
    state.selectedMessage?.let { message ->
        FloatingChatMessageActions(
            message = message,
            anchor = messageActionBounds[message.publicUid],
            onDismiss = viewModel::dismissMessageActions,
            onReply = viewModel::replyToSelected,
            onEdit = viewModel::editSelected,
            onDelete = viewModel::deleteSelected
        )
    }
    // One sheet serves three entry states: the local chooser, the movie picker and a selected
    // title.
    if (
        attachmentChooserOpen ||
        state.moviePickerOpen ||
        state.titlePicker.uid != null
    ) {
        ChatTitleAttachmentSheet(
            state,
            {
                // Full dismissal closes the local chooser and the view model's movie and title
                // pickers.
                attachmentChooserOpen = false
                viewModel.closeTitlePicker()
                viewModel.closeMoviePicker()
            },
            {
                // Stepping back goes one level at a time: title picker, then movie picker, then
                // the chooser itself.
                when {
                    state.titlePicker.uid != null -> viewModel.closeTitlePicker()
                    state.moviePickerOpen -> viewModel.closeMoviePicker()
                    else -> {
                        attachmentChooserOpen = false
                    }
                }
            },
            viewModel::openMoviePicker,
            viewModel::searchMovies,
            viewModel::selectChatTitle,
            viewModel::playPickerTitle,
            {
                // The chooser closes before the playlist picker opens, so the two sheets never
                // show together.
                attachmentChooserOpen = false
                viewModel.openPlaylistPicker()
            }
        )
    }
    if (state.playlistPickerOpen) {
        // Opening a playlist closes the picker first so the sheet is gone when navigation happens.
        ChatPlaylistSheet(
            state = state,
            onDismiss = viewModel::closePlaylistPicker,
            onRetry = viewModel::openPlaylistPicker,
            onOpen = {
                viewModel.closePlaylistPicker()
                onOpenPlaylist(it)
            },
            onShare = viewModel::sharePlaylist
        )
    }
    if (
        state.isProfileImageOpen &&
        details != null
    ) {
        // Shows the chat identity's single image, starting at index 0, with its local and stable
        // keys in matching lists.
        val identity = chatIdentity(details)
        ImageGalleryViewer(
            listOf(identity.imageUrl),
            0,
            listOf(identity.localImageKey),
            listOf(identity.stableKey),
            viewModel::closeProfileImage
        )
    }
}

/*
 * Connects a chat screen's keyboard, back-press, picker, voice-permission and lifecycle handling
 * to a ChatConversationViewModel and to Compose state holders, with small accessors reading and
 * writing those MutableState values. attachImeListener installs a window-insets animation callback
 * and a global-layout listener that share the pending-anchor, anchor and has-scrolled states.
 * Whenever keyboard visibility flips, onGlobalLayout records a scroll anchor from the list layout.
 * observeLifecycle ties realtime sync, thread visibility and recording cancellation to resume and
 * pause. Both attach helpers return a DisposableEffectResult that undoes their registrations, so
 * they are meant to be called inside a DisposableEffect.
 */
private fun readFlag5(state: MutableState<Boolean>): Boolean = state.value
private fun readUiState7(state: State<ChatConversationUiState>): ChatConversationUiState = state.value
private fun setTriple17(state: MutableState<Triple<Int, Int, Int>?>, value: Triple<Int, Int, Int>?) {
    state.value = value
}
private fun readFlag58(state: State<Boolean>): Boolean = state.value
private fun setFlag6(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag13(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag14(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTriple16(state: MutableState<Triple<Int, Int, Int>?>): Triple<Int, Int, Int>? = state.value

private fun readTriple19(state: MutableState<Triple<Int, Int, Int>?>): Triple<Int, Int, Int>? = state.value
private fun readFlag22(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag23(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// When the keyboard visibility changes, remembers the last message item (index,
// distance from the viewport end, size) as the scroll anchor.
private fun onGlobalLayout(
    view: View,
    listState: LazyListState,
    imeVisibleState: MutableState<Boolean>,
    hasScrolledState: MutableState<Boolean>,
    pendingAnchorState: MutableState<Triple<Int, Int, Int>?>,
    anchorState: MutableState<Triple<Int, Int, Int>?>
) {
    val root = ViewCompat.getRootWindowInsets(view)
    // When the root insets are null, as for a view not attached to a window, the keyboard counts
    // as hidden.
    val imeVisible = root?.isVisible(WindowInsetsCompat.Type.ime()) == true
    // Returning early here limits the work to one run per visibility flip rather than every layout
    // pass; imeVisibleState is only updated at the very end, after this check.
    if (imeVisible == readFlag13(imeVisibleState)) return
    val layout = listState.layoutInfo
    // The anchor skips the "older-messages" row, keys starting with "date-" and items whose key is
    // not a String, and it is null when none remain. For example, viewport end 2000, item offset
    // 1500 and size 300 give Triple(index, 200, 300), where 200 is the gap below the item.
    val anchor = layout.visibleItemsInfo.lastOrNull { item ->
        val key = item.key as? String
        key != null && key != "older-messages" && !key.startsWith("date-")
    }?.let { item ->
        Triple(item.index, layout.viewportEndOffset - item.offset - item.size, item.size)
    }
    // An anchor is stored only while hasScrolled is false, and a pending anchor wins over the
    // freshly measured one. Setting hasScrolled to true afterwards stops later flips from
    // replacing it.
    if (!readFlag22(hasScrolledState)) {
        setTriple17(anchorState, readTriple19(pendingAnchorState) ?: anchor)
    }
    setFlag23(hasScrolledState, true)
    setFlag14(imeVisibleState, imeVisible)
}

private fun readFlag34(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag35(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag37(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag38(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText40(state: MutableState<String>): String = state.value
private fun readText43(state: MutableState<String>): String = state.value
private fun readStringSet46(state: MutableState<Set<String>>): Set<String> = state.value
private fun readFlag51(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag52(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onRecordingPermissionResult(
    viewModel: ChatConversationViewModel,
    pendingState: MutableState<Boolean>,
    granted: Boolean
) {
    // The pending flag mirrors the grant result. A denial also cancels any voice recording. The
    // duration is reset to zero in both cases, and one of two info messages is reported.
    setFlag52(pendingState, granted)
    if (!granted) viewModel.cancelVoiceRecording()
    viewModel.updateRecordingDuration(0L)
    viewModel.reportInfo(
        if (granted) "\u0645\u062c\u0648\u0632 \u0645\u06cc\u06a9\u0631\u0648\u0641\u0646 \u0641\u0639\u0627\u0644 \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u0636\u0628\u0637 \u062f\u0648\u0628\u0627\u0631\u0647 \u0646\u06af\u0647 \u062f\u0627\u0631\u06cc\u062f."
        else "\u0628\u0631\u0627\u06cc \u0636\u0628\u0637 \u067e\u06cc\u0627\u0645 \u0635\u0648\u062a\u06cc \u0628\u0627\u06cc\u062f \u0645\u062c\u0648\u0632 \u0645\u06cc\u06a9\u0631\u0648\u0641\u0646 \u0631\u0627 \u0628\u062f\u0647\u06cc\u062f."
    )
}

private fun onBackPressed(
    viewModel: ChatConversationViewModel,
    onBack: () -> Unit,
    messageActionState: MutableState<Boolean>,
    messageDeleteState: MutableState<Boolean>,
    uiState: State<ChatConversationUiState>
) {
    // The branch order sets precedence: the action flag is cleared first, then the delete flag,
    // then the profile image is closed, then the info page. onBack runs only when none of these is
    // open, so each press closes a single layer.
    when {
        readFlag37(messageActionState) -> setFlag38(messageActionState, false)
        readFlag34(messageDeleteState) -> setFlag35(messageDeleteState, false)
        readUiState7(uiState).isProfileImageOpen -> viewModel.closeProfileImage()
        readUiState7(uiState).currentPage == ChatConversationPage.INFO -> viewModel.closeInfo()
        else -> onBack()
    }
}

private fun onPickerDismissed(
    viewModel: ChatConversationViewModel,
    pickerOpenedState: MutableState<Boolean>
) {
    // Both pickers are closed whichever one was open, and the picker-opened flag is cleared.
    setFlag6(pickerOpenedState, false)
    viewModel.closeTitlePicker()
    viewModel.closeMoviePicker()
}

private fun onPickerConfirm(
    viewModel: ChatConversationViewModel,
    pickerOpenedState: MutableState<Boolean>,
    uiState: State<ChatConversationUiState>
) {
    // Confirming sets the flag to true and closes the title picker when it has a uid, otherwise
    // the movie picker.
    setFlag6(pickerOpenedState, true)
    if (readUiState7(uiState).titlePicker.uid != null) viewModel.closeTitlePicker() else viewModel.closeMoviePicker()
}

private fun onPlaylistRequested(
    viewModel: ChatConversationViewModel,
    pickerOpenedState: MutableState<Boolean>
) {
    // Both pickers are closed before the playlist picker opens, so the flag is cleared just as on
    // a dismissal.
    setFlag6(pickerOpenedState, false)
    viewModel.closeMoviePicker()
    viewModel.closeTitlePicker()
    viewModel.openPlaylistPicker()
}

private fun attachImeListener(
    view: View,
    listState: LazyListState,
    pendingAnchorState: MutableState<Triple<Int, Int, Int>?>,
    anchorState: MutableState<Triple<Int, Int, Int>?>,
    hasScrolledState: MutableState<Boolean>,
    imeVisibleState: MutableState<Boolean>,
    onDisposable: DisposableEffectScope
): DisposableEffectResult {
    ViewCompat.setWindowInsetsAnimationCallback(
        view,
        ImeAnimationCallback(
            messageListState = listState,

            stableKeyboardAnchorState = pendingAnchorState,
            keyboardAnchorState = anchorState,
            keyboardResizingState = hasScrolledState
        )
    )
    // The same listener instance must be kept for removal in onDispose, because
    // removeOnGlobalLayoutListener needs the identical object.
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        onGlobalLayout(view, listState, imeVisibleState, hasScrolledState, pendingAnchorState, anchorState)
    }
    view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    return onDisposable.onDispose {
        // Passing null clears the insets animation callback, so it cannot outlive the effect.
        ViewCompat.setWindowInsetsAnimationCallback(view, null)
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}

private fun observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    viewModel: ChatConversationViewModel,
    voiceRecordingController: VoiceRecordingController,

    statusVisibleState: State<Boolean>,
    onDisposable: DisposableEffectScope
): DisposableEffectResult {
    // ON_RESUME sets thread visibility from the status state and starts sync. ON_PAUSE hides the
    // thread, stops sync and cancels recording in both the controller and the view model. Other
    // events are ignored.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setThreadVisible(readFlag58(statusVisibleState))
                viewModel.startRealtimeSync()
            }
            Lifecycle.Event.ON_PAUSE -> {
                viewModel.setThreadVisible(false)
                viewModel.stopRealtimeSync()
                voiceRecordingController.cancel()
                viewModel.cancelVoiceRecording()
            }
            else -> Unit
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) viewModel.startRealtimeSync()
    return onDisposable.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/*
 * Draws the top bar of a chat conversation from a ChatDetails value, turning it into a display
 * identity once and feeding that to the avatar, title and status. The bar has three parts: the
 * back button, a weighted identity area, and a trailing group of actions. Callers supply every
 * click handler, so no state is held here. The info action can be reached from both the identity
 * area and its own button.
 */
// The header bar of a conversation and the icon button used within it. The header lays out
// the back, identity, landscape and info controls around the chat avatar and title.

@Composable
internal fun ChatConversationHeader(
    details: ChatDetails,
    onBackClick: () -> Unit,
    onInfoClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onLandscapeClick: () -> Unit,
    ) {
    // The identity is derived once per recomposition and supplies the avatar cache key, title,
    // status and image fallbacks used below.
    val identity = chatIdentity(details)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .heightIn(min = 64.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The back control comes first, so the Row places it at the start edge for the current
        // layout direction.
        ConversationHeaderIconButton(
            icon = { Icon(Icons.Filled.ArrowForward, "بازگشت به چت") },
            onClick = onBackClick,
            modifier = Modifier.testTag("conversation_back_icon"),
        )
        // Weight 1f makes the identity area take all the width left between the back button and
        // the trailing actions. The 48dp minimum height keeps it a full touch target.
        Row(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .clickable(onClick = onInfoClick)
                .testTag("conversation_identity"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // The avatar has its own clickable inside the clickable row. A tap on the avatar is
            // handled by onAvatarClick, and a tap on the rest of the row is handled by
            // onInfoClick.
            MovieBoxImage(
                stableKey = identity.stableKey,
                title = "تصویر ${identity.title}",
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onAvatarClick)
                    .testTag("conversation_avatar"),
                localPath = identity.localImageKey,
                remoteUrl = identity.imageUrl,
            )
            // Weighting the text column lets a long title or status be cut off with an ellipsis
            // instead of pushing the avatar aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = identity.title,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = identity.status,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The trailing actions are grouped so the optional landscape button sits beside the info
        // button without changing the weighted layout.
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
            // The landscape button is only offered while playback is open.
            if (details.playbackState?.isClosed == false) {
                // The check compares against false, so a null playbackState hides the button just
                // as a closed one does.
                ConversationHeaderIconButton(
                    icon = {
                        Icon(
                            imageVector = Icons.Outlined.PlayArrow,
                            contentDescription = "ورود در حالت افقی",
                        )
                    },
                    onClick = onLandscapeClick,
                    modifier = Modifier.testTag("conversation_landscape_icon"),
                )
            }
            // This button calls the same handler as the identity row, giving a second route to the
            // conversation details.
            ConversationHeaderIconButton(
                icon = { Icon(Icons.Outlined.Info, "جزئیات چت") },
                onClick = onInfoClick,
                modifier = Modifier.testTag("conversation_info_icon"),
            )
        }
    }
}

@Composable
private fun ConversationHeaderIconButton(
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    ) {
    // The caller's modifier is applied first, and the fixed 48dp size is added after it.
    IconButton(onClick = onClick, modifier = modifier.size(48.dp), content = { icon() })
}

/*
 * Keeps a chat message list anchored while older pages load at its top. A scroll watcher asks for
 * history when the user scrolls near the first rows. A second watcher keeps recording the topmost
 * visible message while that load runs. When loading ends, the list jumps back to that message and
 * its pixel offset. Below the list sit a recording timer and either the composer or a notice
 * saying why sending is off.
 */
/*
 * Part of the chat conversation screen: the thread panel with its message list,
 * history loading, day grouping, voice recording timer and composer.
 */
@Composable
internal fun ChatThreadPanel(
    details: ChatDetails,
    draftText: String,
    isRecording: Boolean,
    recordingDurationMs: Long,
    replyingTo: ChatMessage?,
    editingMessage: ChatMessage?,
    messageListState: LazyListState,
    onDraftChange: (String) -> Unit,
    onSendText: () -> Unit,
    onSendVoice: () -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
    canSendVoice: () -> Boolean,
    canRecordVoice: () -> Boolean,
    onCancelRecording: () -> Unit,
    onSendRecording: () -> Unit,
    onMessageLongPress: (String) -> Unit,
    onMessageSelected: (ChatMessage) -> Unit,
    modifier: Modifier = Modifier,
    playlists: Map<String, SocialPlaylistSummary> = emptyMap(),
    onPlaylistOpen: (String) -> Unit = {},
    isLoadingOlderMessages: Boolean = false,
    olderMessagesError: String? = null,
    onLoadOlderMessages: () -> Unit = {},
    onDismissEdit: () -> Unit = {},
    topPadding: Dp = 8.dp,
) {
    // True only when a cursor exists, no load is running and no error is showing; wrapped in
    // updated state so the long-lived effects below read the current value.
    val canRequestHistory by rememberUpdatedState(
        details.messageCursor != null && !isLoadingOlderMessages && olderMessagesError == null,
    )
    // Read inside a snapshotFlow so that flow re-emits when loading starts or stops.
    val historyLoading by rememberUpdatedState(isLoadingOlderMessages)
    // Rebuilt on every recomposition; groupBy keeps day labels in the order they first appear in
    // the messages.
    val groupedMessages = details.messages.groupBy { message -> chatDayLabel(message.createdAt) }
    // Rebuilt only when a different messages list instance arrives.
    val renderedMessageKeys = remember(details.messages) {
        details.messages
            .mapTo(HashSet<String>()) { message -> message.publicUid }
    }
    // Lets anchors match only message rows, so date headers and the load row are skipped.
    val currentMessageKeys by rememberUpdatedState(renderedMessageKeys)
    // Holds the anchor message key and its pixel offset; reset to null whenever the list state
    // instance changes.
    var historyAnchor by remember(messageListState) { mutableStateOf<Pair<String, Int>?>(null) }

    // Topmost visible message row and its pixel offset, used to restore the position after older messages load.
    fun visibleMessageAnchor(): Pair<String, Int>? =
        messageListState.layoutInfo.visibleItemsInfo
            .firstNotNullOfOrNull { item ->
                (item.key as? String)
                    ?.takeIf { key -> key in currentMessageKeys }
                    ?.let { key -> key to item.offset }
            }

    // Saves the anchor before asking for more, so the position can be restored once the load ends.
    val requestHistoryAtTop: () -> Unit = {
        if (canRequestHistory && olderMessagesError == null) {
            historyAnchor = visibleMessageAnchor()
            onLoadOlderMessages()
        }
    }
    // The effect below calls this so it always runs the closure from the latest recomposition.
    val latestRequestHistoryAtTop by rememberUpdatedState(requestHistoryAtTop)

    // snapshotFlow emits only when the value changes, so a request fires when a scroll enters the
    // first rows. For example, it fires when the first visible index drops to 3 or lower, not once
    // per frame.
    LaunchedEffect(messageListState) {
        snapshotFlow {
            messageListState.isScrollInProgress &&
                messageListState.firstVisibleItemIndex <= ChatOlderMessagePrefetchBuffer
        }
            .collect { nearOlderMessages ->
                if (nearOlderMessages && canRequestHistory) {
                    latestRequestHistoryAtTop()
                }
            }
    }
    // While loading, keeps the anchor up to date as the user keeps scrolling. Null emissions after
    // loading are ignored, so the saved anchor survives until it is restored.
    LaunchedEffect(messageListState) {
        snapshotFlow {
            if (historyLoading) {
                visibleMessageAnchor()
            } else {
                null
            }
        }
            .collect { anchor ->
                if (anchor != null) {
                    historyAnchor = anchor
                }
            }
    }
    // Keys the restore effect, so it runs again when a new newest message arrives.
    val latestMessageKey = details.messages.firstOrNull()?.publicUid
    // Runs when loading toggles, the newest message changes or the error changes. It restores only
    // once loading is over.
    LaunchedEffect(isLoadingOlderMessages, latestMessageKey, olderMessagesError) {
        if (!isLoadingOlderMessages) {
            val anchor = historyAnchor
            // Clearing first makes each anchor restore at most once; a failed load throws the
            // anchor away without scrolling.
            historyAnchor = null
            if (anchor != null && olderMessagesError == null) {
                // Must list keys in the same order as the LazyColumn items, because the index is
                // passed to scrollToItem. With a cursor, days A(m1, m2) and B(m3), the list is:
                // load key, date-A, m1, m2, date-B, m3.
                val renderedItems = buildList {
                    if (details.messageCursor != null) {
                        add(OlderMessagesLoadKey)
                    }
                    groupedMessages.forEach { (label, dayMessages) ->
                        add("date-$label")
                        addAll(dayMessages.map { message -> message.publicUid })
                    }
                }
                // Example: an anchor of (m3, -40) gives index 5 and scrollOffset 40. Item offsets
                // go negative when a row is partly above the viewport, so the sign is flipped.
                val anchoredIndex = renderedItems.indexOf(anchor.first)
                // If the anchored message is no longer present, the list is left where it is.
                if (anchoredIndex >= 0) {
                    messageListState.scrollToItem(
                        index = anchoredIndex,
                        scrollOffset = -anchor.second,
                    )
                }
            }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Weight 1 gives the list all height the timer and composer leave, keeping them at the
        // bottom.
        LazyColumn(
            state = messageListState,
            modifier = Modifier
                .weight(1f)
                .testTag(ConversationMessagesTestTag),
            contentPadding = PaddingValues(top = topPadding, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            messagesSection(
                details = details,
                isLoadingOlder = isLoadingOlderMessages,
                olderMessagesError = olderMessagesError,
                groupedMessages = groupedMessages,
                onRequestHistory = requestHistoryAtTop,
                onMessageLongPress = onMessageLongPress,
                onMessageSelected = onMessageSelected,
                playlists = playlists,
                onPlaylistOpen = onPlaylistOpen,
            )
        }

        // Shown only while recording, with the elapsed time formatted after the label.
        if (isRecording) {
            Text(
                text = "در حال ضبط... ${formatChatDuration(recordingDurationMs)}",
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .testTag("voice_recording_timer"),
            )
        }

        // Otherwise a notice replaces the composer.
        if (canComposeChat(details)) {
            UnifiedChatComposer(
                chatAllowsText(details),
                chatAllowsVoice(details),
                draftText,
                isRecording,
                onDraftChange,
                onSendText,
                onSendVoice,
                replyingTo,
                editingMessage,
                onStartRecording,
                onStopRecording,
                canSendVoice,
                canRecordVoice,
                onCancelRecording,
                onSendRecording,
                onDismissEdit,
            )
        } else {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = LocalMovieBoxColors.current.surfaceElevated,
                shape = RoundedCornerShape(14.dp),
            ) {
                Text(
                    text = when {
                        details.blocked -> "این گفتگو مسدود شده است"
                        details.chatBanned -> "ارسال پیام برای این حساب محدود شده است"
                        else -> "این گفتگو بسته شده است"
                    },
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

private const val ConversationMessagesTestTag = "conversation_messages"

/**
 * Placed first in the rebuilt key list only when a message cursor exists.
 */
private const val OlderMessagesLoadKey = "older-messages"

/**
 * A scroll that reaches first visible index 0 to 3 counts as near the oldest loaded messages.
 */
private const val ChatOlderMessagePrefetchBuffer = 3

/*
 * Helpers for a chat message list: some record a scroll anchor, made of the first visible tracked
 * message and its pixel offset, and one builds the list rows. settleScrollAnchor reads the list
 * layout through visibleMessageAnchor, stores the pair in the shared messageFeedState, then calls
 * clearAnchor. messageListContent emits an optional older-messages row, then a sticky header and
 * keyed message rows for each date group.
 */
 private fun messageAnchor(state: MutableState<Pair<String, Int>?>): Pair<String, Int>? =
 state.value

 private fun setMessageAnchor(state: MutableState<Pair<String, Int>?>, value: Pair<String, Int>?) {
 state.value = value
 }

 private fun pendingMessageKeys(state: State<HashSet<String>>): HashSet<String> = state.value

 // First visible list item whose key is a tracked message key, paired with its scroll offset.
 private fun visibleMessageAnchor(
 listState: LazyListState,
 pendingMessageDeletionKeys: State<HashSet<String>>,
 ): Pair<String, Int>? {
 // Items are scanned in visible order, so the topmost match wins; null comes back when nothing
 // visible matches.
 val visibleItem = listState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
 item.key in pendingMessageKeys(pendingMessageDeletionKeys)
 }
 return visibleItem?.let { it.key as String to it.offset }
 }

 // Remembers where the list currently sits before the callback changes its content.
 private fun settleScrollAnchor(
 anchor: String?,
 clearAnchor: () -> Unit,
 showJumpButton: State<Boolean>,
 listState: LazyListState,
 pendingMessageDeletionKeys: State<HashSet<String>>,
 messageFeedState: MutableState<Pair<String, Int>?>,
 ) {
 // Nothing is recorded unless the jump button is showing or an anchor is already set.
 if (showJumpButton.value || anchor != null) {
 // The pair is stored before clearAnchor runs, so the caller never sees a cleared anchor without a
 // replacement position.
 setMessageAnchor(messageFeedState, visibleMessageAnchor(listState, pendingMessageDeletionKeys))
 clearAnchor()
 }
 }

 /**
  * The opt-in is needed because stickyHeader is an experimental Compose foundation API.
  */
 @OptIn(ExperimentalFoundationApi::class)
 private fun LazyListScope.messageListContent(
 details: ChatDetails,
 canLoadOlderMessages: Boolean,
 loadOlderMessagesError: String?,
 messagesByDate: Map<String, List<ChatMessage>>,
 retryOlderMessages: () -> Unit,
 showFullScreenImage: (ChatMessage) -> Unit,
 requestMessageQuote: (ChatMessage) -> Unit,
 pendingMessageDeletions: Map<String, Boolean>,
 onStartDeleteMessage: (ChatMessage) -> Unit,
 ) {
 // The older-messages row appears when a cursor exists, loading is possible or an error is
 // pending, so a retry stays reachable.
 if (details.messageCursor != null || canLoadOlderMessages || loadOlderMessagesError != null) {
 item("older-messages") {
 OlderMessagesContent(
 canLoadOlderMessages = canLoadOlderMessages,
 loadOlderMessagesError = loadOlderMessagesError,
 onRetryError = retryOlderMessages,
 )
 }
 }

 messagesByDate.forEach { entry ->
 val dateGroup = entry.key
 val groupMessages = entry.value
 stickyHeader(key = "date-$dateGroup") {
 DateHeaderContent(dateGroup)
 }

 // Rows are keyed by publicUid, the same keys the anchor lookup compares, and isDeleting is false
 // for messages missing from the map.
 items(
 items = groupMessages,
 key = { it.publicUid },
 ) { message ->
 ChatMessageRow(
 item = message,
 details = details,
 onImageClick = showFullScreenImage,
 requestMessageQuote = requestMessageQuote,
 isDeleting = pendingMessageDeletions[message.publicUid] == true,
 onDeleteMessage = onStartDeleteMessage,
 )
 }
 }
 }

/*
 * Renders the chat input row and picks the chat bubble colour for each kind of message. When a
 * message is being edited or replied to, a context bar appears above the row, and editing takes
 * precedence over replying. After the text field comes either a send button or a press-and-hold
 * microphone surface, chosen from allowText, the current text and canRecordVoice. The voice
 * callbacks go through rememberUpdatedState, so a gesture loop that is never restarted still calls
 * the latest lambdas. Within each press the steps run in a fixed order: permission check, then
 * start, then finish or cancel.
 */
// Composer with an optional reply/edit context bar, the text field and a send or hold-to-record voice action.
@Composable
private fun UnifiedChatComposer(
    allowText: Boolean,
    canRecordVoice: Boolean,
    text: String,
    isRecording: Boolean,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onAttach: () -> Unit,
    replyMessage: ChatMessage?,
    editingMessage: ChatMessage?,
    onCancelContext: () -> Unit,
    onRequestVoicePermission: () -> Unit,
    hasVoicePermission: () -> Boolean,
    onStartVoice: () -> Boolean,
    onFinishVoice: () -> Unit,
    onCancelVoice: () -> Unit,
    onInputFocus: () -> Unit,
) {
    // pointerInput is keyed on Unit, so its gesture coroutine survives recomposition and would
    // otherwise keep the lambdas from the first composition. These delegates make it read the
    // newest ones. The other callbacks are passed straight to onClick and need no wrapper.
    val currentHasPermission by rememberUpdatedState(hasVoicePermission)
    val currentRequestPermission by rememberUpdatedState(onRequestVoicePermission)
    val currentStart by rememberUpdatedState(onStartVoice)
    val currentCancel by rememberUpdatedState(onCancelVoice)
    val currentFinish by rememberUpdatedState(onFinishVoice)
    Column {
        (editingMessage ?: replyMessage)?.let { contextMessage ->
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = Color(0xCC111A2D),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp)
                    .testTag("chat_composer_context"),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon tests editingMessage directly, which matches the precedence of the
                    // elvis choice above.
                    Icon(
                        imageVector = if (editingMessage != null) Icons.Outlined.Edit else Icons.Outlined.Reply,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                        // When replying, the title uses the sender's displayName and falls back to
                        // a generic label when sender or its name is null.
                        Text(
                            text = if (editingMessage != null) "ویرایش پیام" else "پاسخ به ${contextMessage.sender?.displayName ?: "پیام"}",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // An explicit sharedContent kind wins. Otherwise the icon kind is
                            // "playlist" when chatPlaylistUid returns a non-null value for the
                            // content, and null when neither applies.
                            SharedReplyIcon(contextMessage.sharedContent?.kind ?: if (chatPlaylistUid(contextMessage.content) != null) "playlist" else null)
                            // The preview uses the shared content's title under the current access
                            // policy's postsReelsEnabled flag. If that chain yields null, the when
                            // decides instead. A VOICE message is labelled as voice even if its
                            // content also holds a playlist uid, because that branch is checked
                            // first.
                            Text(
                                contextMessage.sharedContent?.forPresentation(LocalChatAccessPolicy.current.postsReelsEnabled)?.title
                                    ?: when {
                                        contextMessage.type == ChatMessageType.VOICE -> "پیام صوتی"
                                        chatPlaylistUid(contextMessage.content) != null -> "پلی‌لیست"
                                        else -> contextMessage.content
                                    },
                                maxLines = 1,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // The bar never clears itself. The caller must null both editingMessage and
                    // replyMessage in onCancelContext, or the bar stays visible.
                    IconButton(
                        onClick = onCancelContext,
                        content = { Icon(Icons.Default.Close, contentDescription = null) },
                    )
                }
            }
        }
        // Bottom alignment keeps the buttons level with the bottom edge as the field grows to four
        // lines.
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilledIconButton(
                onClick = onAttach,
                modifier = Modifier.size(48.dp).testTag("chat_attach_action"),
                content = { Icon(Icons.Default.AttachFile, contentDescription = "ضمیمه") },
            )
            // The field is disabled while recording or when text is not allowed. The focus
            // callback fires only on focus events where the field is focused, not when it loses
            // focus.
            OutlinedTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 56.dp)
                    .onFocusChanged { if (it.isFocused) onInputFocus() }
                    .testTag("chat_message_input"),
                enabled = allowText && !isRecording,
                placeholder = { Text(if (allowText) "پیام" else "فقط پیام صوتی") },
                maxLines = 4,
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = LocalMovieBoxColors.current.surfaceElevated,
                    unfocusedContainerColor = LocalMovieBoxColors.current.surfaceElevated,
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    disabledBorderColor = Color.Transparent,
                ),
            )
            // With allowText true, canRecordVoice true and text "  ", the trimmed text is empty,
            // so the mic is shown. With canRecordVoice false the send button is always shown when
            // text is allowed. When both flags are false, no action is shown at all.
            if (allowText && (text.trim().isNotEmpty() || !canRecordVoice)) {
                // Because enabled uses isNotBlank, the send button shown for voice-less chats
                // stays disabled until real text is entered.
                FilledIconButton(
                    onClick = onSend,
                    modifier = Modifier.size(52.dp).testTag("chat_send_action"),
                    enabled = text.isNotBlank() && !isRecording,
                    content = { Icon(Icons.Default.Send, contentDescription = "ارسال") },
                )
            } else if (canRecordVoice) {
                // The circle's colour follows isRecording as supplied by the caller. The gesture
                // code never reads it.
                Surface(
                    modifier = Modifier.size(52.dp).testTag("chat_voice_action").pointerInput(Unit) {
                        // Hold to record: release finishes, a cancelled gesture discards the recording.
                        awaitEachGesture {
                            awaitFirstDown()
                            // Permission is checked on each press. A missing permission only
                            // triggers the request and ends this gesture, so the user has to press
                            // again once it is granted.
                            if (!currentHasPermission()) {
                                currentRequestPermission()
                                return@awaitEachGesture
                            }
                            // If onStartVoice returns false, the gesture ends before waiting for
                            // release. Finish or cancel is therefore only ever called after a
                            // successful start.
                            if (!currentStart()) return@awaitEachGesture
                            // waitForUpOrCancellation returns null when the pointer is consumed
                            // elsewhere or leaves the bounds. That case routes to cancel, while a
                            // normal release routes to finish.
                            if (waitForUpOrCancellation() != null) currentFinish() else currentCancel()
                        }
                    },
                    shape = CircleShape,
                    color = if (isRecording) MaterialTheme.colorScheme.error else LocalMovieBoxColors.current.socialAccent,
                    contentColor = Color.White,
                    content = { Box(contentAlignment = Alignment.Center, content = { Icon(Icons.Default.Mic, contentDescription = "فشردن و نگه داشتن برای ضبط") }) },
                )
            }
        }
    }
}

/*
 * Keeps button bodies and icons as top-level composable values that are created once and reused by
 * reference. Button bodies take a RowScope receiver to fit Material3 Button content, while icons
 * are plain composables. Every icon has a Persian content description for screen readers.
 */
/**
 * This label has no padding of its own, unlike the acknowledgement body, so it uses the button's
 * default content spacing.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text("تلاش دوباره")
}

internal val markAsReadButtonContent: @Composable RowScope.() -> Unit = {
    Text("خوانده شد")
}

/**
 * The auto-mirrored send arrow flips direction under a right-to-left layout, which matches the
 * Persian labels used here.
 */
internal val sendReplyIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = "ارسال پاسخ")
}

internal val cancelIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Close, contentDescription = "لغو")
}

internal val addMovieIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Movie, contentDescription = "افزودن فیلم")
}

internal val landscapeConversationIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.ScreenRotation, contentDescription = "نمایش افقی گفتگو")
}

internal val conversationInfoIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Info, contentDescription = "اطلاعات گفتگو")
}

/**
 * The escape sequence inside the description is part of the spoken label, so keep it intact when
 * editing the string.
 */
internal val resumePlaybackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.PlayArrow, contentDescription = "بازکردن و ادامه\u0654 پخش")
}

/**
 * This icon shares the Close glyph with the cancel icon, so only the spoken description tells the
 * two actions apart.
 */
internal val closePlaybackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Close, contentDescription = "بستن پخش")
}

/**
 * The thread's rows: the older-messages row while history remains, then each day's header and its
 * message bubbles, newest last. Sender names show in group chats only.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun LazyListScope.messagesSection(
    details: ChatDetails,
    isLoadingOlder: Boolean,
    olderMessagesError: String?,
    groupedMessages: Map<String, List<ChatMessage>>,
    onRequestHistory: () -> Unit,
    onMessageLongPress: (String) -> Unit,
    onMessageSelected: (ChatMessage) -> Unit,
    playlists: Map<String, SocialPlaylistSummary>,
    onPlaylistOpen: (String) -> Unit,
) {
    if (details.messageCursor != null || isLoadingOlder || olderMessagesError != null) {
        item(OlderMessagesLoadKey) {
            OlderMessagesContent(
                canLoadOlderMessages = isLoadingOlder,
                loadOlderMessagesError = olderMessagesError,
                onRetryError = onRequestHistory,
            )
        }
    }
    val isGroup = details.summary.type == com.example.streamingapp.domain.model.chat.ChatType.GROUP
    groupedMessages.forEach { (label, dayMessages) ->
        stickyHeader(key = "date-$label") { DateHeaderContent(label) }
        items(dayMessages, key = { it.publicUid }) { message ->
            ConversationMessageBubble(
                message = message,
                showSenderName = isGroup,
                onOpenProfile = onMessageLongPress,
                onSelect = onMessageSelected,
                playlistPreview = chatPlaylistUid(message.content)?.let(playlists::get),
                onOpenPlaylist = onPlaylistOpen,
            )
        }
    }
}

/** The top row of the thread: a spinner while older messages load, or the error with a retry. */
@Composable
private fun OlderMessagesContent(
    canLoadOlderMessages: Boolean,
    loadOlderMessagesError: String?,
    onRetryError: () -> Unit,
) {
    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        when {
            loadOlderMessagesError != null -> TextButton(onClick = onRetryError) { Text(loadOlderMessagesError) }
            canLoadOlderMessages -> CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
        }
    }
}

/** A day's header in the thread. */
@Composable
private fun DateHeaderContent(label: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
        Surface(shape = RoundedCornerShape(12.dp), color = Color.Black.copy(alpha = 0.45f)) {
            Text(label, modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp), style = MaterialTheme.typography.labelSmall, color = Color.White)
        }
    }
}

/** One message of the thread as its bubble; a message being deleted is dimmed. */
@Composable
private fun ChatMessageRow(
    item: ChatMessage,
    details: ChatDetails,
    onImageClick: (ChatMessage) -> Unit,
    requestMessageQuote: (ChatMessage) -> Unit,
    isDeleting: Boolean,
    onDeleteMessage: (ChatMessage) -> Unit,
) {
    Box(Modifier.alpha(if (isDeleting) 0.5f else 1f)) {
        ConversationMessageBubble(
            message = item,
            showSenderName = details.summary.type == com.example.streamingapp.domain.model.chat.ChatType.GROUP,
            onOpenProfile = {},
            onSelect = requestMessageQuote,
        )
    }
}
