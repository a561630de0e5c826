/*
 * Renders a hub that switches between people discovery and chats, and decides which of the two may
 * be shown from the chat access policy, the social identity approval and membership access. The
 * two screen view models feed the state that is drawn, and effects keyed on caller-supplied
 * signals set the selected mode. The signals are a reset, an open-chats request and a requested
 * discovery section. A lifecycle observer refreshes data on resume and starts or stops
 * friend-request realtime sync. The body is picked by
 * `peopleState.mobileContent(identityApproved)`, so the selected mode and the identity approval
 * together choose what is drawn.
 */
package com.example.streamingapp.presentation.chat

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryUiState
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.presentation.theme.CinematicPillTab
import com.example.streamingapp.presentation.theme.toPersianDigits
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.streamingapp.R
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.navigation.RefreshOnConnectionRecovery
import com.example.streamingapp.presentation.profile.LocalMembershipAccess
import com.example.streamingapp.presentation.profile.LocalSocialIdentityAccess
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

// Mode the hub opens in when social features are available.
fun initialChatHubMode(): ChatHubMode = ChatHubMode.PEOPLE

/**
 * The Int signals are compared by value: a new value triggers their effect again. A repeated value
 * does nothing. A null `friendRequestsViewModel` turns off request sync and the notifications
 * screen. A null `editorialRepository` is passed through to the content.
 */
@Composable
fun ChatHubScreen(
    viewModel: ChatsViewModel,
    peopleDiscoveryViewModel: PeopleDiscoveryViewModel,
    resetToPeopleSignal: Int = 0,
    requestedSection: DiscoverySection? = null,
    onSectionRequestConsumed: () -> Unit = {},
    isEmbedded: Boolean = false,
    extraBottomPadding: Int = 0,
    onOpenChat: (String) -> Unit,
    onOpenFriendRequests: () -> Unit,
    onOpenUserSearch: () -> Unit,
    onOpenPrivacySettings: () -> Unit,
    onOpenPairedWatch: (PairedWatchDestination) -> Unit,
    onOpenCollection: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    onOpenUserProfile: ((String) -> Unit)? = null,
    friendRequestsViewModel: FriendRequestsViewModel? = null,
    openChatsSignal: Int = 0,
    editorialRepository: EditorialRepository? = null,
    refreshSignal: Int = 0,
    isVisible: Boolean = true
) {
    val policy = LocalChatAccessPolicy.current
    val state by viewModel.state.collectAsState()
    val peopleState by peopleDiscoveryViewModel.state.collectAsState()
    // Keyed on `resetToPeopleSignal`, so a new signal value drops the saved mode and starts fresh.
    // Without social access the hub starts in CHATS, the only mode that can show anything.
    var selectedMode by rememberSaveable(resetToPeopleSignal) {
        mutableStateOf(if (policy.canUseSocial) initialChatHubMode() else ChatHubMode.CHATS)
    }
    // Saved across recreation so the reset effect below does not apply the same signal twice. For
    // example, signal 3 is handled once and stored. After rotation the effect runs again but sees
    // 3 == 3 and leaves the mode alone. The default signal 0 never triggers a reset.
    var consumedEntrySignal by rememberSaveable { mutableIntStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val configuration = LocalConfiguration.current
    val visualMetrics = chatVisualMetrics(configuration.screenWidthDp)
    val access = LocalMembershipAccess.current
    val canUseEnabledChat = policy.canUseChat
    val identityAccess = LocalSocialIdentityAccess.current
    // Null when no identity provider is in the composition.
    val identityState = identityAccess?.state?.collectAsState()?.value
    // With no identity provider there is nothing to approve, so chats count as approved from the
    // start. A different provider resets the flag.
    var identityApproved by remember(identityAccess) { mutableStateOf(identityAccess == null) }
    // Whenever the identity state asks for setup, approval is withdrawn and the hub falls back to
    // PEOPLE, so chats are not shown to an unset identity.
    LaunchedEffect(identityState?.showSetup) {
        if (identityState?.showSetup == true) {
            identityApproved = false
            selectedMode = ChatHubMode.PEOPLE
        }
    }
    // Asks for identity approval whenever chats would be shown but approval is still missing. That
    // happens when CHATS is selected, or when social is off and chats are the only content.
    // `identityApproved` is not a key, so approving does not rerun the request, and cancelling
    // sends the user back to PEOPLE.
    LaunchedEffect(selectedMode, identityAccess, policy.canUseSocial, canUseEnabledChat) {
        if (
            (selectedMode == ChatHubMode.CHATS || !policy.canUseSocial) &&
            canUseEnabledChat &&
            !identityApproved
        ) {
            identityAccess?.request(
                onAllowed = { identityApproved = true },
                onBlocked = { selectedMode = ChatHubMode.PEOPLE }
            )
        }
    }
    // Only positive signal values open chats, and only when chat is allowed. With an identity
    // provider the mode changes only after approval. No cancel handler is given, so a cancelled
    // request leaves the current mode as it is.
    LaunchedEffect(openChatsSignal) {
        if (openChatsSignal > 0 && canUseEnabledChat) {
            if (identityAccess == null) selectedMode = ChatHubMode.CHATS else {
                identityAccess.request(
                    onAllowed = {
                        identityApproved = true
                        selectedMode = ChatHubMode.CHATS
                    }
                )
            }
        }
    }
    // Forces PEOPLE only once the access check has finished. While the check is pending, a
    // selected CHATS mode is kept so it is not lost to a temporary "no".
    LaunchedEffect(canUseEnabledChat, policy.accessCheckPending) {
        if (!canUseEnabledChat && !policy.accessCheckPending) selectedMode = ChatHubMode.PEOPLE
    }
    // Handles a new reset signal once: it returns to PEOPLE, selects the compatible-people section
    // and stores the signal as consumed.
    LaunchedEffect(resetToPeopleSignal) {
        if (resetToPeopleSignal != consumedEntrySignal) {
            selectedMode = ChatHubMode.PEOPLE
            peopleDiscoveryViewModel.selectSection(DiscoverySection.COMPATIBLE_PEOPLE)
            consumedEntrySignal = resetToPeopleSignal
        }
    }
    // Treats the requested section as a one-shot command. The callback lets the caller clear it,
    // so asking again for the same section later changes the key and runs this effect again.
    LaunchedEffect(requestedSection) {
        val section = requestedSection ?: return@LaunchedEffect
        selectedMode = ChatHubMode.PEOPLE
        peopleDiscoveryViewModel.selectSection(section)
        onSectionRequestConsumed()
    }
    // Tied to the lifecycle owner and the requests view model. On resume it refreshes chats,
    // pending relationships and friend requests, and starts realtime sync. On pause or stop it
    // ends sync.
    DisposableEffect(lifecycleOwner, friendRequestsViewModel) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    viewModel.refresh()
                    peopleDiscoveryViewModel.refreshPendingRelationships()
                    friendRequestsViewModel?.refresh()
                    friendRequestsViewModel?.startRealtimeSync()
                }
                Lifecycle.Event.ON_PAUSE,
                Lifecycle.Event.ON_STOP -> friendRequestsViewModel?.stopRealtimeSync()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        // When the owner is already resumed at registration, sync is started right away.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            friendRequestsViewModel?.startRealtimeSync()
        }
        // Removing the observer and stopping sync here means a changed key does not leave the old
        // view model syncing.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            friendRequestsViewModel?.stopRealtimeSync()
        }
    }
    // After the connection comes back, chat data is refreshed even while the access check is
    // pending, because chat may turn out to be allowed. Discovery content is refreshed only with
    // social access.
    RefreshOnConnectionRecovery(refreshSignal) {
        if (canUseEnabledChat || policy.accessCheckPending) {
            viewModel.refresh(userInitiated = true)
            friendRequestsViewModel?.refresh()
        }
        if (policy.canUseSocial) peopleDiscoveryViewModel.refreshVisibleContent()
    }
    // When chat becomes allowed after a load that ended in an error, the load is retried as
    // user-initiated.
    LaunchedEffect(canUseEnabledChat) {
        if (canUseEnabledChat && viewModel.state.value.error != null) viewModel.refresh(userInitiated = true)
    }
    val requestsState = friendRequestsViewModel?.state?.collectAsState()?.value
    // The body for the selected mode: chats need chat access and an approved identity, people
    // discovery needs the discovery profile.
    fun com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryUiState.mobileContent(identityApproved: Boolean): MobileDiscoveryContent = when {
        selectedMode == ChatHubMode.CHATS || !policy.canUseSocial -> when {
            !canUseEnabledChat && policy.accessCheckPending -> MobileDiscoveryContent.ACCESS_LOADING
            !canUseEnabledChat -> MobileDiscoveryContent.CHAT_UPGRADE
            identityApproved -> MobileDiscoveryContent.CHATS
            identityState?.error == true -> MobileDiscoveryContent.PROFILE_ERROR
            identityState?.showSetup == true -> MobileDiscoveryContent.PROFILE_NEEDED
            else -> MobileDiscoveryContent.PROFILE_LOADING
        }
        !socialProfileLoaded && profileError != null -> MobileDiscoveryContent.PROFILE_ERROR
        else -> MobileDiscoveryContent.PEOPLE
    }
    CompositionLocalProvider(
        LocalContentColor provides LocalMovieBoxColors.current.onSurface
    ) {
    val context = LocalContext.current
    // The notification badge adds chat-side and friend-request counts. For example, 2 + 3 shows 5,
    // and a null requests state counts as 0. Paired watch goes through the membership feature
    // request, which opens the configuration destination.
    Scaffold(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
        topBar = {
            val activeNotifications =
                state.incomingRequestCount + (requestsState?.pendingIncomingCount ?: 0)
            ChatHubTopBar(
                selectedMode = selectedMode,
                onModeSelected = {
                    selectedMode = if (it == ChatHubMode.CHATS && !canUseEnabledChat) {
                        // Picking CHATS without chat access is turned into PEOPLE, so the tab
                        // cannot get stuck on content it cannot show.
                        ChatHubMode.PEOPLE
                    } else it
                },
                canUseEnabledChat = canUseEnabledChat,
                hasNotifications = activeNotifications > 0,
                notificationCount = activeNotifications,
                onOpenNotifications = {
                    if (friendRequestsViewModel == null) {
                        // Without a friend-requests view model there is no screen to open, so a
                        // short toast is shown instead.
                        Toast.makeText(
                            context,
                            context.getString(
                                R.string.chat_feature_unavailable,
                                context.getString(R.string.create_session_chat)
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else onOpenFriendRequests()
                },
                onOpenUserSearch = onOpenUserSearch,
                onOpenPrivacySettings = onOpenPrivacySettings,
                onOpenPairedWatch = {
                    access.requestFeature(
                        source = "paired-watch",
                        featureName = context.getString(R.string.paired_watch_feature),
                        pendingDestination = com.example.streamingapp.presentation.profile.PendingFeatureDestination.PairedWatch,
                        onOpenPairedWatch = {
                            selectedMode = ChatHubMode.PEOPLE
                            peopleDiscoveryViewModel.selectSection(DiscoverySection.ONLINE_WATCHERS)
                        }
                    )
                }
            )
        }
    ) { contentPadding ->
        when (peopleState.mobileContent(identityApproved)) {
            // The discovery profile is still loading, so only a centred spinner is drawn.
            MobileDiscoveryContent.PROFILE_LOADING -> Box(
                modifier = Modifier.fillMaxSize().padding(contentPadding),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(color = LocalMovieBoxColors.current.gold, strokeWidth = 3.dp) }
            // Retry is disabled while a retry is running. A null error shows the generic body
            // text.
            MobileDiscoveryContent.PROFILE_ERROR -> GlassDataUnavailableState(
                title = stringResource(R.string.chat_profile_setup_unavailable_title),
                subtitle = peopleState.error ?: stringResource(R.string.chat_profile_setup_unavailable_body),
                onRetry = peopleDiscoveryViewModel::refresh,
                retryEnabled = !peopleState.isRetrying,
                indicateSlowConnection = peopleState.shouldIndicateSlowConnection,
                editorialRepository = editorialRepository,
                animatePlaceholders = isVisible,
                modifier = Modifier.fillMaxSize().padding(contentPadding).padding(horizontal = visualMetrics.horizontalPaddingDp.dp)
            )
            // Uses the identity provider when there is one, tagging the source as "people". If the
            // left side of the elvis is null, which includes a missing provider, the auth activity
            // is started and allowed to exit locally.
            MobileDiscoveryContent.PROFILE_NEEDED -> PeopleDiscoveryUpgradeContent(
                onOpenProfileSetup = {
                    identityAccess?.requireSetup() ?: onOpenPrivacySettings()
                },
                title = stringResource(R.string.chat_profile_setup_required_title),
                description = stringResource(R.string.chat_profile_setup_required_body),
                actionText = stringResource(R.string.chat_profile_setup_required_cta),
                editorialRepository = editorialRepository,
                modifier = Modifier.fillMaxSize().padding(contentPadding).padding(horizontal = visualMetrics.horizontalPaddingDp.dp, vertical = 8.dp)
            )
            // Draws nothing below the top bar until access is known, which avoids showing the
            // upgrade content too early.
            MobileDiscoveryContent.ACCESS_LOADING -> Unit
            // Access errors and upgrade states share one branch. CHATS mode shows chat activation
            // and other modes show the discovery upgrade, and both lead to the privacy settings
            // callback.
            MobileDiscoveryContent.ACCESS_ERROR,
            MobileDiscoveryContent.CHAT_UPGRADE ->
                if (selectedMode == ChatHubMode.CHATS) {
                    ChatActivationRequiredContent(
                        onOpenMembership = onOpenPrivacySettings,
                        modifier = Modifier.fillMaxSize().padding(contentPadding).padding(horizontal = visualMetrics.horizontalPaddingDp.dp, vertical = 8.dp)
                    )
                } else {
                    PeopleDiscoveryUpgradeContent(
                        onOpenProfileSetup = onOpenPrivacySettings,
                        editorialRepository = editorialRepository,
                        modifier = Modifier.fillMaxSize().padding(contentPadding).padding(horizontal = visualMetrics.horizontalPaddingDp.dp, vertical = 8.dp)
                    )
                }
            // A pull-to-refresh from the chat list is passed as user-initiated.
            MobileDiscoveryContent.CHATS ->
                ChatsBody(
                    state = state,
                    onRefresh = { viewModel.refresh(true) },
                    onOpenFriendRequests = onOpenFriendRequests,
                    onOpenUserSearch = onOpenUserSearch,
                    onOpenChat = onOpenChat,
                    onLeaveChat = viewModel::leaveChat,
                    onTogglePin = viewModel::togglePin,
                    onDeleteForBoth = { viewModel.deleteChat(it, twoSided = true) },
                    onBlock = viewModel::blockChat,
                    onFilter = viewModel::setFilter,
                    currentUserId = viewModel.currentUserId,
                    editorialRepository = editorialRepository,
                    animatePlaceholders = isVisible,
                    modifier = Modifier.padding(contentPadding)
                )
            // The discovery layout is built from the window size class and the raw screen size in
            // dp.
            MobileDiscoveryContent.PEOPLE -> {
                val layout = rememberAdaptivePeopleDiscoveryLayout(
                    windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass,
                    phoneScreenWidthDp = configuration.screenWidthDp,
                    phoneScreenHeightDp = configuration.screenHeightDp
                )
                // The slow-connection notice sits above the entry screen, and `weight(1f)` gives
                // the entry screen the rest of the height. It gets a null section and no-op
                // callbacks because this hub already handles section requests and profile setup.
                Column(Modifier.fillMaxSize().padding(contentPadding)) { if (peopleState.shouldIndicateSlowConnection) GlassRequestRetryNotice(false, true, Modifier.padding(start = visualMetrics.horizontalPaddingDp.dp, end = visualMetrics.horizontalPaddingDp.dp, top = 8.dp)); PeopleDiscoveryEntryScreen(
                    harmonized = true,
                    requestedSection = null,
                    onSectionRequestConsumed = {},
                    onOpenProfileSetup = {},
                    onOpenCollection = onOpenCollection,
                    onOpenTitle = onOpenTitle,
                    onOpenReview = onOpenReview,
                    onOpenUserProfile = onOpenUserProfile,
                    viewModel = peopleDiscoveryViewModel,
                    onOpenChat = onOpenChat,
                    editorialRepository = editorialRepository,
                    refreshSignal = refreshSignal,
                    isVisible = isVisible,
                    modifier = Modifier.fillMaxSize().weight(1f),
                    visualMetrics = visualMetrics,
                    discoveryLayout = layout
                ) }
            }
        }
    }
    }
}

/** What the hub draws under its top bar. */
enum class MobileDiscoveryContent {
    PROFILE_LOADING, PROFILE_ERROR, PROFILE_NEEDED, ACCESS_LOADING, ACCESS_ERROR, CHAT_UPGRADE, CHATS, PEOPLE
}

// A reload of discovery is running.
private val PeopleDiscoveryUiState.isRetrying: Boolean get() = isLoading

// A reload is still running after a failed one.
private val PeopleDiscoveryUiState.shouldIndicateSlowConnection: Boolean
    get() = isLoading && (error != null || profileError != null)

/**
 * The hub's top bar: the people/chats switch, the request badge and the search, privacy and
 * paired-watch actions.
 */
@Composable
internal fun ChatHubTopBar(
    selectedMode: ChatHubMode,
    onModeSelected: (ChatHubMode) -> Unit,
    canUseEnabledChat: Boolean,
    hasNotifications: Boolean,
    notificationCount: Int,
    onOpenNotifications: () -> Unit,
    onOpenUserSearch: () -> Unit,
    onOpenPrivacySettings: () -> Unit,
    onOpenPairedWatch: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("گفتگو", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onOpenUserSearch) { Icon(Icons.Outlined.Search, contentDescription = "جست‌وجو") }
            IconButton(onClick = onOpenPairedWatch) { Icon(Icons.Outlined.Groups, contentDescription = "تماشای دونفره") }
            IconButton(onClick = onOpenNotifications, modifier = Modifier.testTag("chat_hub_requests")) {
                BadgedBox(badge = { if (hasNotifications) Badge { Text(notificationCount.toPersianDigits()) } }) {
                    Icon(Icons.Outlined.Notifications, contentDescription = "درخواست‌ها")
                }
            }
            IconButton(onClick = onOpenPrivacySettings) { Icon(Icons.Outlined.Settings, contentDescription = "حریم خصوصی") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CinematicPillTab(label = "افراد", selected = selectedMode == ChatHubMode.PEOPLE, onClick = { onModeSelected(ChatHubMode.PEOPLE) })
            CinematicPillTab(
                label = "گفتگوها",
                selected = selectedMode == ChatHubMode.CHATS,
                onClick = { onModeSelected(ChatHubMode.CHATS) },
                modifier = Modifier.testTag("chat_hub_chats_tab").alpha(if (canUseEnabledChat) 1f else 0.5f)
            )
        }
    }
}

/**
 * The chat list of the hub under its filter tabs (all, direct, group), drawn by ChatListContent: each chat with its last message and unread
 * count, opened by a tap; the long-press menu pins, deletes (for oneself, which leaves the chat, or
 * for both) and blocks. Pull to refresh reloads the list.
 */
@Composable
internal fun ChatsBody(
    state: ChatsUiState,
    onRefresh: () -> Unit,
    onOpenFriendRequests: () -> Unit,
    onOpenUserSearch: () -> Unit,
    onOpenChat: (String) -> Unit,
    onLeaveChat: (ChatSummary) -> Unit,
    currentUserId: String?,
    editorialRepository: EditorialRepository?,
    animatePlaceholders: Boolean,
    modifier: Modifier = Modifier,
    onTogglePin: ((ChatSummary) -> Unit)? = null,
    onDeleteForBoth: ((ChatSummary) -> Unit)? = null,
    onBlock: ((ChatSummary) -> Unit)? = null,
    onFilter: ((ChatFilter) -> Unit)? = null,
) {
    Column(modifier.fillMaxSize()) {
    if (onFilter != null) Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ChatFilter.entries.forEach { filter -> CinematicPillTab(label = filter.label(), selected = state.filter == filter, onClick = { onFilter(filter) }) }
    }
    ChatListContent(
        state = state,
        onOpenChat = onOpenChat,
        modifier = Modifier.weight(1f),
        onTogglePin = onTogglePin,
        onDelete = { chat, twoSided -> if (twoSided) onDeleteForBoth?.invoke(chat) else onLeaveChat(chat) },
        onBlock = onBlock,
        onRefresh = onRefresh,
    )
    }
}

/** The notice shown when a hub body cannot load, with a retry. */
@Composable
internal fun GlassDataUnavailableState(
    title: String,
    subtitle: String,
    onRetry: () -> Unit,
    retryEnabled: Boolean,
    indicateSlowConnection: Boolean,
    editorialRepository: EditorialRepository?,
    animatePlaceholders: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(subtitle, style = MaterialTheme.typography.bodyMedium)
        if (indicateSlowConnection) GlassRequestRetryNotice(!retryEnabled, true)
        TextButton(onClick = onRetry, enabled = retryEnabled) { Text(stringResource(R.string.chat_threads_retry)) }
    }
}

/** A short line telling that a request is being retried over a slow connection. */
@Composable
internal fun GlassRequestRetryNotice(retrying: Boolean, slowConnection: Boolean, modifier: Modifier = Modifier) {
    if (retrying || slowConnection) {
        Text("اتصال کند است؛ دوباره تلاش می‌کنیم…", modifier = modifier, style = MaterialTheme.typography.labelMedium)
    }
}

/** Asks the user to set up a public profile (or to enable discovery) before people are shown. */
@Composable
internal fun PeopleDiscoveryUpgradeContent(
    onOpenProfileSetup: () -> Unit,
    editorialRepository: EditorialRepository?,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.chat_profile_setup_required_title),
    description: String = stringResource(R.string.chat_profile_setup_required_body),
    actionText: String = stringResource(R.string.chat_profile_setup_required_cta),
) {
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(description, style = MaterialTheme.typography.bodyMedium)
        TextButton(onClick = onOpenProfileSetup) { Text(actionText) }
    }
}

/** Shown in chats mode when the access policy does not allow chat. */
@Composable
internal fun ChatActivationRequiredContent(onOpenMembership: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Column(modifier.testTag("chat_activation_required"), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(context.getString(R.string.chat_feature_unavailable, context.getString(R.string.create_session_chat)), style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = onOpenMembership) { Text("تنظیمات") }
    }
}
