/*
 * Renders the chat screens: the chat list with pull-to-refresh and long-press actions, a wrapper
 * for a single conversation, privacy settings editing, and a bottom sheet that sends a movie or
 * other content into a chosen chat. Screen data comes from each view model's state flow, collected
 * as Compose state, and user input goes back through view model calls or navigation callbacks.
 * ChatListContent and ChatSummaryCard work as a pair: the card opens a menu on long press and
 * reports the chosen action, and the list keeps that action pending until the user confirms it.
 * The settings screen and the picker sheet keep local drafts and selections in remembered state
 * and send them only when the user saves or sends.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)

package com.example.streamingapp.presentation.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.profile.NeonDiscoveryPreferences
import com.example.streamingapp.presentation.profile.NeonPanel
import com.example.streamingapp.presentation.profile.profileInk
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Top-level chat list screen; it passes only onOpenChat and onRefresh to ChatListContent, so here
 * the cards get no pin, delete or block callbacks and therefore no long-press menu.
 */
@Composable
fun ChatsScreen(
    viewModel: ChatsViewModel,
    onOpenChat: (String) -> Unit,
    onOpenFriendRequests: () -> Unit,
    onOpenUserSearch: () -> Unit,
    onOpenPrivacySettings: () -> Unit
) {
    // Every new state emitted by the view model recomposes the screen, including changes to the
    // ban status checked next.
    val state by viewModel.state.collectAsState()
    // The ban check comes before the scaffold is built, so a chat-banned account sees only this
    // message, with the server's text when one is given.
    if (state.banStatus.chatBanned) {
        EmptyState(
            title = "شما از بخش چت محدود شده‌اید",
            subtitle = state.banStatus.message ?: "درخواست‌های مرتبط با چت برای این حساب غیرفعال است."
        )
        // Returning here skips the scaffold entirely, so the search, requests and privacy actions
        // can't be reached while banned.
        return
    }
    CinematicBackground {
        // The scaffold is transparent so the cinematic background behind it shows through.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { Text("گفتگوها") },
                    actions = {
                        TextButton(onClick = onOpenUserSearch) { Text("جست‌وجو") }
                        TextButton(onClick = onOpenFriendRequests) { Text("درخواست‌ها") }
                        TextButton(onClick = onOpenPrivacySettings) { Text("حریم خصوصی") }
                    }
                )
            },
            snackbarHost = {}
        ) { padding ->
            ChatListContent(
                state = state,
                onOpenChat = onOpenChat,
                modifier = Modifier.padding(padding),
                onRefresh = viewModel::refresh
            )
        }
    }
}

/**
 * Thin entry point that forwards everything to ChatConversationExperience; onOpenGroupManagement
 * defaults to onBack, so a caller that gives no handler makes that action simply navigate back.
 */
@Composable
fun ChatConversationScreen(
    viewModel: ChatConversationViewModel,
    controller: PublicWatchSessionController? = null,
    onBack: () -> Unit,
    onOpenMemberSelection: (String) -> Unit = {},
    onOpenReplyMessage: (String) -> Unit = {},
    onOpenSharedMedia: (String) -> Unit = {},
    onOpenPeerProfile: (String) -> Unit = {},
    onOpenGroupManagement: () -> Unit = onBack
) {
    ChatConversationExperience(
        viewModel = viewModel,
        onBack = onBack,
        onOpenDirectChat = onOpenMemberSelection,
        onOpenReview = onOpenReplyMessage,
        publicWatchController = controller,
        onOpenPlaylist = onOpenSharedMedia,
        onOpenProfile = onOpenPeerProfile,
        onReturnToChatList = onOpenGroupManagement
    )
}

/**
 * Friend requests are shown through SentChatRequestsContent, which receives the same view model
 * and back callback.
 */
@Composable
fun FriendRequestsScreen(viewModel: FriendRequestsViewModel, onBack: () -> Unit) {
    SentChatRequestsContent(viewModel = viewModel, onBack = onBack)
}

@Composable
fun UserSearchScreen(viewModel: UserSearchViewModel, onBack: () -> Unit) {
    val state = viewModel.state.collectAsState()
    CinematicBackground {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = { TopAppBar(title = {}, navigationIcon = { TextButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت") } }) },
        ) { padding -> UserSearchContent(padding, viewModel, state) }
    }
}

/**
 * Edits two independent drafts, chat privacy and discovery visibility, each with its own save
 * button; the discovery part exists only when a discovery view model is supplied.
 */
@Composable
fun PrivacySettingsScreen(
    viewModel: PrivacySettingsViewModel,
    discoveryViewModel: PeopleDiscoveryViewModel? = null,
    onBack: () -> Unit
) {
    val state by viewModel.state.collectAsState()
    // With no discovery view model the safe-call chain leaves social null, and every discovery
    // check below treats null as not loaded.
    val social = discoveryViewModel?.state?.collectAsState()?.value
    // The draft is keyed on persistedSettings, so when a save succeeds and the persisted value
    // changes, the draft resets to it; before anything is persisted it starts from state.settings.
    var draft by remember(state.persistedSettings) { mutableStateOf(state.persistedSettings ?: state.settings) }
    // Keyed on the loaded social profile, so a refreshed or saved profile replaces any local
    // discovery edits.
    var socialDraft by remember(social?.socialProfile) {
        mutableStateOf(social?.socialProfile)
    }
    // Requiring settingsLoaded keeps a default draft from enabling Save before the real settings
    // arrive; for example, once loaded, a draft equal to the persisted value gives false and the
    // button stays disabled.
    val hasChatChanges = state.settingsLoaded && draft != state.persistedSettings
    // The explicit == true makes a null social state count as unloaded instead of failing to
    // compile against a nullable Boolean.
    val hasDiscoveryChanges =
        social?.socialProfileLoaded == true &&
            socialDraft != social?.socialProfile
    // A save in flight on either side disables both save buttons, so this screen never starts the
    // two saves at the same time.
    val isSaving = state.isSaving || social?.isSavingSocialProfile == true

    // System back takes the same path as the toolbar arrow; unsaved drafts live only in remembered
    // state and are dropped when the screen leaves.
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("تنظیمات حریم خصوصی") },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت")
                    }
                },
                actions = {
                    TextButton(
                        onClick = { viewModel.saveDraft(draft) },
                        enabled = hasChatChanges && !isSaving
                    ) { Text("ذخیره") }
                    if (discoveryViewModel != null) {
                        TextButton(
                            onClick = { socialDraft?.let(discoveryViewModel::autoSaveSocialProfile) },
                            enabled = hasDiscoveryChanges && !isSaving
                        ) { Text("ذخیره حضور") }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = profileInk,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = profileInk,
        contentColor = Color.White
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Discovery preferences appear only after the profile has loaded; edits go to
            // socialDraft and reach the view model only through the save action.
            if (social != null && social.socialProfileLoaded) {
                socialDraft?.let { profile ->
                    NeonDiscoveryPreferences(draft = profile, onChange = { socialDraft = it })
                }
            } else if (discoveryViewModel != null) {
                // Shown when a discovery view model exists but its profile has not loaded, which
                // gives the user a way to retry the load.
                TextButton(onClick = discoveryViewModel::refresh) { Text("بارگذاری دوباره تنظیمات کاربر") }
            }
            // Chat settings have three states here: loading, failed or not yet loaded with a
            // reload button, and loaded.
            if (state.isLoading) {
                LoadingState()
            } else if (!state.settingsLoaded) {
                TextButton(onClick = viewModel::refresh) { Text("بارگذاری دوباره تنظیمات") }
            } else {
                NeonPanel(Modifier.fillMaxWidth()) {
                    SettingRow("دریافت درخواست گفتگو", draft.friendRequestsAllowed) { draft = draft.copy(friendRequestsAllowed = it) }
                    SettingRow("گفتگوی مستقیم بدون درخواست", draft.directChatsWithoutRequestAllowed) { draft = draft.copy(directChatsWithoutRequestAllowed = it) }
                    SettingRow("دعوت به گروه", draft.groupInvitesAllowed) { draft = draft.copy(groupInvitesAllowed = it) }
                }
            }
            // Errors from both view models and the success message are listed separately, so a
            // failure on one side doesn't hide the other.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            social?.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.savedMessage?.let { Text(it, color = Color(0xFF65D99A)) }
        }
    }
}

/**
 * Shows the chat list with pull-to-refresh and routes card actions through a confirmation step;
 * pin, delete and block run only after the user confirms, and each runs only if its callback was
 * supplied.
 */
@Composable
fun ChatListContent(
    state: ChatsUiState,
    onOpenChat: (String) -> Unit,
    modifier: Modifier = Modifier,
    onTogglePin: ((ChatSummary) -> Unit)? = null,
    onDelete: ((ChatSummary, Boolean) -> Unit)? = null,
    onBlock: ((ChatSummary) -> Unit)? = null,
    onRefresh: () -> Unit,
) {
    // Holds the chat and action awaiting confirmation; while it is non-null the confirmation is
    // shown.
    var pendingAction by remember { mutableStateOf<Pair<ChatSummary, ChatListAction>?>(null) }
    pendingAction?.let { (chat, action) ->
        ChatListActionConfirmation(
            chat,
            action,
            { pendingAction = null },
            {
                // The pending action is cleared before dispatch, so the confirmation closes even
                // when the matching callback is null.
                pendingAction = null
                // Both delete actions share one callback; DELETE_FOR_ME passes false and
                // DELETE_FOR_BOTH passes true.
                when (action) {
                    ChatListAction.PIN -> onTogglePin?.invoke(chat)
                    ChatListAction.DELETE_FOR_ME -> onDelete?.invoke(chat, false)
                    ChatListAction.DELETE_FOR_BOTH -> onDelete?.invoke(chat, true)
                    ChatListAction.BLOCK -> onBlock?.invoke(chat)
                }
            }
        )
    }
    // The refresh indicator shows only while reloading a list that already has chats; during a
    // first load with an empty list the empty state is shown instead.
    PullToRefreshBox(isRefreshing = state.isLoading && state.chats.isNotEmpty(), onRefresh = onRefresh, modifier = modifier.fillMaxWidth()) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With no chats, any error becomes the empty state's subtitle next to its retry
            // button; with chats, the error shows inline above them.
            if (state.chats.isEmpty()) {
                item { EmptyState(title = "گفتگویی وجود ندارد", subtitle = state.error.orEmpty(), onAction = onRefresh) }
            } else {
                state.error?.let { error ->
                    item {
                        Text(error, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = onRefresh) { Text("تلاش دوباره") }
                    }
                }
            }
            // Action errors are shown whether or not the list is empty, apart from load errors.
            state.actionError?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            items(state.chats, key = { it.publicUid }) { chat ->
                ChatSummaryCard(
                    chat = chat,
                    onAction = if (onTogglePin != null || onDelete != null || onBlock != null) {
                        { action -> pendingAction = chat to action }
                    } else {
                        null
                    },
                    actionsEnabled = !state.isLoading,
                    onClick = { onOpenChat(chat.publicUid) }
                )
            }
        }
    }
}

/**
 * Draws one chat row with avatar, title, status icons, preview, time and unread badge; a long
 * press opens ChatListActionsMenu, and each menu choice closes the menu before calling onOpenInfo
 * or onAction.
 */
@Composable
fun ChatSummaryCard(
    chat: ChatSummary,
    onOpenInfo: (() -> Unit)? = null,
    onAction: ((ChatListAction) -> Unit)? = null,
    actionsEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    val colors = LocalMovieBoxColors.current
    var menuOpen by remember { mutableStateOf(false) }
    Box {
        // Long press opens the actions menu only when there is something to act on.
        val onLongClick: (() -> Unit)? = if (onOpenInfo == null && onAction == null) {
            null
        } else {
            // Remembered per actionsEnabled value; while actions are disabled the long press still
            // registers but doesn't open the menu.
            remember(actionsEnabled) { { if (actionsEnabled) menuOpen = true } }
        }
        Surface(
            modifier = Modifier.combinedClickable(
                onLongClickLabel = "گزینه‌های گفتگو",
                onLongClick = onLongClick,
                onClick = onClick
            ),
            shape = RoundedCornerShape(14.dp),
            color = colors.surface
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Groups get a rounded square and direct chats a circle; the cache key prefix
                // keeps a group image and an avatar with the same publicUid in separate cache
                // entries.
                MovieBoxImage(
                    stableKey = chat.publicUid,
                    title = "تصویر ${chat.title}",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(if (chat.type == ChatType.GROUP) RoundedCornerShape(15.dp) else CircleShape)
                        .border(1.dp, colors.socialAccent.copy(alpha = 0.35f), if (chat.type == ChatType.GROUP) RoundedCornerShape(15.dp) else CircleShape),
                    localPath = if (chat.type == ChatType.GROUP) {
                        "group-${chat.publicUid}"
                    } else {
                        "avatar-${chat.publicUid}"
                    },
                    remoteUrl = chat.avatarUrl
                )
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(chat.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                        if (chat.isPinned) Icon(Icons.Outlined.PushPin, "پین‌شده", Modifier.size(16.dp), tint = colors.socialAccent)
                        if (chat.isMuted) Icon(Icons.AutoMirrored.Outlined.VolumeOff, "بی‌صدا", Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        if (chat.isClosed) Icon(Icons.Outlined.Lock, "گفتگوی بسته", Modifier.size(16.dp), tint = colors.onSurfaceVariant)
                    }
                    // When the last message preview is blank, the chat's subtitle is shown in its
                    // place.
                    Text(chat.lastMessagePreview.ifBlank { chat.subtitle }, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(text = lastMessageTimeLabel(chat.lastActivityAt), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    // The badge appears only when there are unread messages; screen readers hear
                    // the full count while the visible text is capped, so 150 unread shows the
                    // capped label but announces 150.
                    if (chat.unreadCount > 0) Badge(
                        containerColor = colors.primary,
                        modifier = Modifier.semantics { contentDescription = "${chat.unreadCount.toPersianDigits()} پیام خوانده‌نشده" }
                    ) {
                        Text(if (chat.unreadCount > 99) "+۹۹" else chat.unreadCount.toPersianDigits())
                    }
                }
            }
        }
        // The menu is always composed and only its open flag changes; every callback sets menuOpen
        // to false first.
        ChatListActionsMenu(
            chat,
            menuOpen,
            { menuOpen = false },
            { menuOpen = false; onOpenInfo?.invoke() },
            { action -> menuOpen = false; onAction?.invoke(action) }
        )
    }
}

/**
 * Turns a last-activity time in epoch milliseconds into a relative label by whole minutes: under 1
 * is the "now" text, under 60 is minutes, under 1440 is whole hours, and beyond that whole days;
 * for example 90 minutes gives 1 hour and 3000 minutes gives 2 days.
 */
private fun lastMessageTimeLabel(timestamp: Long): String {
    // A zero or negative timestamp yields an empty label, which hides the time for chats with no
    // recorded activity.
    if (timestamp <= 0L) return ""
    // Times in the future are clamped to zero elapsed minutes, so they show as "now" rather than
    // as a negative count.
    val minutes = ((System.currentTimeMillis() - timestamp).coerceAtLeast(0L) / 60_000L)
    return when {
        minutes < 1 -> "اکنون"
        minutes < 60 -> "${minutes.toPersianDigits()} دقیقه"
        minutes < 1_440 -> "${(minutes / 60).toPersianDigits()} ساعت"
        else -> "${(minutes / 1_440).toPersianDigits()} روز"
    }
}

@Composable private fun SettingRow(label: String, checked: Boolean, onChange:(Boolean)->Unit) = Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text(label, Modifier.weight(1f).padding(end=12.dp)); Switch(checked, onChange) } 
/**
 * Centered full-size loading text used while privacy settings load.
 */
@Composable internal fun LoadingState()=Box(Modifier.fillMaxSize(),contentAlignment=Alignment.Center){Text("در حال بارگذاری...",color=MaterialTheme.colorScheme.onSurface)}
/**
 * Full-size centered message; a blank subtitle is skipped along with its spacer, and the retry
 * button is shown only when onAction is given.
 */
@Composable internal fun EmptyState(title:String,subtitle:String,onAction:(()->Unit)? = null){Box(Modifier.fillMaxSize().padding(24.dp),contentAlignment=Alignment.Center){Column(horizontalAlignment=Alignment.CenterHorizontally){Text(title,color=MaterialTheme.colorScheme.onSurface,style=MaterialTheme.typography.titleMedium,textAlign=TextAlign.Center);if(subtitle.isNotBlank()){Spacer(Modifier.height(8.dp));Text(subtitle,color=MaterialTheme.colorScheme.onSurfaceVariant,textAlign=TextAlign.Center)};onAction?.let{TextButton(onClick=it){Text("تلاش دوباره")}}}}} 
internal fun ChatFilter.label()=when(this){ChatFilter.ALL->"همه";ChatFilter.DIRECT->"دایرکت";ChatFilter.GROUP->"گروه"}
private fun formatMs(value:Long):String{val t=value/1000;val m=t/60;val s=t%60;return String.format("%02d:%02d",m,s)}

/** Asks before a chat list action runs: what it does to which chat, confirm or cancel. */
@Composable
private fun ChatListActionConfirmation(
    chat: ChatSummary,
    action: ChatListAction,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(chat.title) },
        text = { Text(action.confirmationText(chat)) },
        confirmButton = { TextButton(onClick = onConfirm, modifier = Modifier.testTag("chat_action_confirm")) { Text("تأیید") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("انصراف") } },
    )
}

private fun ChatListAction.confirmationText(chat: ChatSummary): String = when (this) {
    ChatListAction.PIN -> if (chat.isPinned) "سنجاق این گفتگو برداشته شود؟" else "این گفتگو سنجاق شود؟"
    ChatListAction.DELETE_FOR_ME -> "این گفتگو برای شما حذف شود؟"
    ChatListAction.DELETE_FOR_BOTH -> "این گفتگو برای هر دو طرف حذف شود؟"
    ChatListAction.BLOCK -> "این گفتگو مسدود شود؟"
}

/** The long-press menu of a chat row: its info, then pin, delete for me or for both, and block. */
@Composable
private fun ChatListActionsMenu(
    chat: ChatSummary,
    expanded: Boolean,
    onDismiss: () -> Unit,
    onOpenInfo: () -> Unit,
    onAction: (ChatListAction) -> Unit,
) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        DropdownMenuItem(text = { Text("اطلاعات گفتگو") }, onClick = onOpenInfo)
        DropdownMenuItem(text = { Text(if (chat.isPinned) "برداشتن سنجاق" else "سنجاق کردن") }, onClick = { onAction(ChatListAction.PIN) })
        DropdownMenuItem(text = { Text("حذف برای من") }, onClick = { onAction(ChatListAction.DELETE_FOR_ME) })
        if (chat.type == ChatType.DIRECT) {
            DropdownMenuItem(text = { Text("حذف برای هر دو") }, onClick = { onAction(ChatListAction.DELETE_FOR_BOTH) })
        }
        DropdownMenuItem(text = { Text("مسدود کردن") }, onClick = { onAction(ChatListAction.BLOCK) })
    }
}
