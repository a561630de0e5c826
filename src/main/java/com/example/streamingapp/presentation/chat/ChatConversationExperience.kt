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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.material3.TopAppBar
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
import java.time.ZoneId
import kotlinx.coroutines.delay

private val tehranZone: ZoneId = ZoneId.of("Asia/Tehran")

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
    var attachmentChooserOpen by remember { mutableStateOf(false) }
    val state by viewModel.state.collectAsState()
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
    var rootKeyboardVisible by remember(view) { mutableStateOf(false) }
    // keyboardAnchor is frozen at the moment the IME toggles, while stableKeyboardAnchor follows
    // the list whenever no resize is in progress.
    var keyboardAnchor by remember(messageListState) { mutableStateOf<Triple<Int, Int, Int>?>(null) }
    var stableKeyboardAnchor by remember(messageListState) { mutableStateOf<Triple<Int, Int, Int>?>(null) }
    // True from the layout pass that detects an IME visibility change until the next layout pass
    // that sees no change.
    var keyboardResizing by remember(messageListState) { mutableStateOf(false) }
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
    val activity = remember(context) { chatActivity(context) }
    // One lease per activity, released in the disposable effect below and driven by the landscape
    // and fullscreen flags.
    val orientationLease = remember(activity) { ScreenOrientation.acquire(activity) }
    var landscapeChatMode by remember { mutableStateOf(false) }
    var playerFullScreenMode by remember { mutableStateOf(false) }
    // Session uid of a minimized player; while it matches the visible session, the thread stays
    // visible and system bars stay out of fullscreen even in fullscreen mode.
    var minimizedPlaybackUid by remember { mutableStateOf<String?>(null) }
    // Hides a session the user closed here even though the details still report it open.
    var locallyClosedPlaybackUid by remember { mutableStateOf<String?>(null) }
    var dismissedWatchMessages by remember { mutableStateOf<Set<String>>(emptySet()) }
    val snackbar = remember { SnackbarHostState() }
    // Built on the application context, remembered per context.
    val recorder = remember(context) { VoiceRecordingController(context.applicationContext) }
    // Read once per context; afterwards only the launcher result updates it.
    var permissionGranted by remember(context) {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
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
        isFullscreen = playerFullScreenMode &&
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
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.setThreadVisible(threadVisibleState.value)
                Lifecycle.Event.ON_PAUSE -> {
                    // Pausing hides the thread and drops any recording in progress; ON_RESUME
                    // restores the computed visibility.
                    viewModel.setThreadVisible(false)
                    recorder.cancel()
                    viewModel.cancelVoiceRecording()
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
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
            state.currentPage == ChatConversationPage.INFO -> viewModel.goBack()
            else -> leaveChat()
        }
    }
    LaunchedEffect(landscapeChatMode, playerFullScreenMode) {
        // Landscape is requested while either mode is on and released when both are off.
        orientationLease.landscape(landscapeChatMode || playerFullScreenMode)
    }
    DisposableEffect(orientationLease) {
        onDispose {
            orientationLease.release()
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
                            onClick = viewModel::retryLoad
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
                    viewModel::goBack,
                    viewModel::selectInfoTab,
                    viewModel::toggleMute,
                    viewModel::toggleBlock,
                    viewModel::reportChat,
                    state.memberActions,
                    details.currentUserPublicUid,
                    onOpenDirectChat,
                    onOpenProfile,
                    viewModel::promoteMember,
                    viewModel::removeMember,
                    state.peerProfile,
                    state.peerPlaylists,
                    state.peerWatchHistory,
                    state.peerActivity,
                    state.isPeerProfileLoading,
                    viewModel::retryPeerProfile,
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
                                TopAppBar(
                                    title = { Text(details.summary.title) },
                                    navigationIcon = {
                                        IconButton(onClick = leaveChat) {
                                            Icon(
                                                Icons.AutoMirrored.Filled.ArrowBack,
                                                contentDescription = null
                                            )
                                        }
                                    }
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
                        ChatThreadPanel(
                            details,
                            state.draft,
                            permissionGranted,
                            state.recordingDurationMs,
                            state.replyingTo,
                            state.editingMessage,
                            messageListState,
                            viewModel::updateDraft,
                            viewModel::sendMessage,
                            { attachmentChooserOpen = true },
                            {
                                // Without permission the first tap only requests it; recording
                                // starts on a later tap after a grant.
                                if (permissionGranted) {
                                    recorder.start()
                                    viewModel.startVoiceRecording()
                                } else {
                                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                                }
                            },
                            {
                                // stop returns null when there is nothing to send, in which case
                                // no voice message is sent.
                                recorder.stop()?.let(viewModel::sendVoice)
                            },
                            {
                                recorder.cancel()
                                viewModel.cancelVoiceRecording()
                            },
                            viewModel::openInfo,
                            viewModel::cancelReply,
                            viewModel::loadOlderMessages,
                            viewModel::selectMessage,
                            onOpenProfile,
                            Modifier.padding(padding),
                            state.uploadProgress,
                            onOpenPlaylist,
                            keyboardVisible,
                            minimizedPlaybackUid,
                            { landscapeChatMode = !landscapeChatMode },
                            { playerFullScreenMode = !playerFullScreenMode },
                            if (deviceLandscape) 0.dp else padding.calculateBottomPadding()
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
                                PendingWatchRequest(
                                    request,
                                    publicWatchController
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
                // Full dismissal closes both the local chooser and the view model's movie picker.
                attachmentChooserOpen = false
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
            onOpenPlaylist = {
                viewModel.closePlaylistPicker()
                onOpenPlaylist(it)
            },
            onToggleShare = viewModel::sharePlaylist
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
