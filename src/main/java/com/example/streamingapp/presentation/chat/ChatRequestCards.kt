/*
 * Renders the chat friend-request screen with incoming and sent lists, a preview dialog for one
 * incoming request, and the follow and cancel controls used on those cards. All state is read from
 * one FriendRequestsUiState snapshot that the screen collects from FriendRequestsViewModel, and
 * every user action goes back to that view model rather than changing local state. Requests are
 * looked up by their own publicUid, while profiles and follow-busy flags are looked up by the
 * requesting user's publicUid, so the two id spaces must not be mixed. The preview dialog appears
 * on top of the lists whenever the view model holds a selected request uid that still matches an
 * incoming request.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.MoveToInbox
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * Three-state follow toggle for a possibly still-loading profile; unfollowing an accepted
 * relationship goes through a confirmation dialog, while follow and cancel-pending call onFollow
 * directly, so onFollow must treat the current followStatus as the thing to toggle.
 */
@Composable
internal fun RequestFollowButton(
    profile: CanonicalSocialProfile?,
    isBusy: Boolean,
    modifier: Modifier = Modifier,
    onFollow: () -> Unit,
) {
    // Keyed on the profile's userUid so an open confirmation is dropped when the button is reused
    // for a different user; a null profile gives a null key and a separate flag.
    var showRemoval by remember(profile?.userUid) { mutableStateOf(false) }
    if (showRemoval) {
        // Only the dismiss path clears the flag here; confirming simply forwards to onFollow,
        // which is expected to change followStatus.
        RelationshipRemovalConfirmation(
            name = profile?.displayName.orEmpty(),
            onDismiss = { showRemoval = false },
            onConfirm = onFollow,
        )
    }
    // Only the exact strings ACCEPTED and PENDING are recognised; any other status, including
    // null, falls through to the plain follow label.
    val accepted = profile?.followStatus == "ACCEPTED"
    val pending = profile?.followStatus == "PENDING"
    // The label branches are checked in order, so an accepted profile never shows the loading
    // label. Enabling example: accepted with canFollow false and isBusy false gives true && (false
    // || true || false) && true, so the button stays usable for unfollowing.
    CinematicButton(
        label =
            when {
                accepted -> "دنبال نمی‌کنم"
                pending -> "لغو درخواست"
                profile == null -> "در حال دریافت…"
                else -> "دنبال کردن"
            },
        onClick = {
            if (accepted) showRemoval = true else onFollow()
        },
        modifier = modifier,
        enabled = profile != null && (profile.canFollow || accepted || pending) && !isBusy,
    )
}

/**
 * Modal preview for the incoming request whose publicUid equals state.selectedRequestUid; it draws
 * nothing when there is no selection or the request has left the incoming list.
 */
@Composable
internal fun ChatRequestPreview(
    state: FriendRequestsUiState,
    viewModel: FriendRequestsViewModel,
) {
    val selectedUid = state.selectedRequestUid
    // The early return removes the dialog as soon as an accepted, rejected or blocked request
    // drops out of state.incoming, even if the selection was never cleared.
    val request = state.incoming.find { it.publicUid == selectedUid } ?: return
    // Profiles are keyed by the user's publicUid, not the request's; a missing entry means the
    // profile is still loading and switches the body below to a spinner.
    val profile = state.profiles[request.user.publicUid]
    // The busy set is keyed by request publicUid and disables every action on this request,
    // including follow, accept, reject and block.
    val busy = state.busy.contains(request.publicUid)
    // Tapping outside the dialog and the close button both call dismissPreview, so the view model
    // owns the only copy of the selection.
    Dialog(onDismissRequest = viewModel::dismissPreview) {
        Surface(
            modifier =
                Modifier.fillMaxWidth().heightIn(max = 620.dp).testTag("chat-request-preview"),
            shape = RoundedCornerShape(28.dp),
            color = LocalMovieBoxColors.current.surface,
            tonalElevation = 8.dp,
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(22.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Prefers the loaded profile avatar and falls back to the avatar carried on
                    // the request itself.
                    MovieBoxImage(
                        request.user.publicUid,
                        remoteUrl = profile?.avatarUrl ?: request.user.avatarUrl,
                        title = "Ш™ШµЩҲЫҢШұ ${request.user.displayName}",
                        modifier = Modifier.size(72.dp).clip(CircleShape),
                    )
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            profile?.displayName ?: request.user.displayName,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // A null handle shows a fixed fallback line instead of an @ prefix.
                        Text(
                            request.user.username.takeIf(String::isNotBlank)?.let { "@$it" } ?: "Ш®ШҜШ§ЩҲЩҶШҜ MrBox",
                            color = LocalMovieBoxColors.current.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Fixed 44dp square with zero padding so the close icon stays centred; its
                    // accessibility label is set through semantics because the icon's own
                    // description is null.
                    Button(
                        onClick = viewModel::dismissPreview,
                        modifier =
                            Modifier.size(44.dp)
                                .semantics { contentDescription = "ШЁШіШӘЩҶ ЩҫЫҢШҙвҖҢЩҶЩ…Ш§ЫҢШҙ ШҜШұШ®ЩҲШ§ШіШӘ ЪҜЩҒШӘЪҜЩҲ" },
                        colors =
                            ButtonDefaults.buttonColors(
                                containerColor = LocalMovieBoxColors.current.surfaceVariant,
                                contentColor = LocalMovieBoxColors.current.onSurface,
                            ),
                        contentPadding = PaddingValues(0.dp),
                    ) { Icon(Icons.Outlined.Close, contentDescription = null) }
                }
                // Stats, bio and follow button need the full profile, so they are replaced by a
                // single spinner until it arrives; the header and action rows below stay usable
                // meanwhile.
                if (profile == null) {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                } else {
                    // Each stat has its own test tag so UI tests can read the three counts
                    // separately.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                        RequestStat(profile.followingCount ?: 0, "ШҜЩҶШЁШ§Щ„ Щ…ЫҢвҖҢЪ©ЩҶШҜ", Modifier.testTag("chat-request-following-count"))
                        RequestStat(profile.followersCount ?: 0, "ШҜЩҶШЁШ§Щ„вҖҢЪ©ЩҶЩҶШҜЩҮ", Modifier.testTag("chat-request-follower-count"))
                        RequestStat(state.watchedCount ?: 0, "ШіЫҢЩҶЩҮвҖҢЩҮШ§", Modifier.testTag("chat-request-watchlist-count"))
                    }
                    // ifBlank turns an empty or whitespace-only bio into null so the fixed
                    // fallback text is shown instead of an empty line.
                    Text(
                        profile.bio?.ifBlank { null } ?: "Ш§ЫҢЩҶ Ъ©Ш§ШұШЁШұ ЩҮЩҶЩҲШІ ШҙШұШӯ ШөЩҒШӯЩҮвҖҢЫҢ Ш§Ш¬ШӘЩ…Ш§Ш№ЫҢ Ш®ЩҲШҜ ШұШ§ ШӘЪ©Щ…ЫҢЩ„ ЩҶЪ©ШұШҜЩҮ Ш§ШіШӘ.",
                        color = LocalMovieBoxColors.current.onSurfaceVariant,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Follow from the preview goes through followRequestUser with the whole
                    // request and shares the request's busy flag rather than a follow-specific
                    // one.
                    RequestFollowButton(profile = profile, isBusy = busy, onFollow = { viewModel.follow(request.user.publicUid) })
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    CinematicButton(
                        label = "Ш§ШіШӘЩҶШҜ ЩҫШұЩҲЩҒШ§ЫҢЩ„",
                        onClick = { viewModel.loadRelationship(request.user.publicUid) },
                        modifier = Modifier.weight(1f).testTag("chat-request-preview-profile"),
                    )
                    // Accept is disabled while busy, but opening the profile stays available
                    // because it does not change the request.
                    CinematicButton(
                        label = "ЫҢ Ш§ШіШӘЩҶ",
                        onClick = { viewModel.accept(request.publicUid) },
                        modifier = Modifier.weight(1f).testTag("chat-request-preview-accept"),
                        enabled = !busy,
                    )
                }
                // Reject and block are full-width text buttons under the main row and share the
                // same busy gate as accept.
                TextButton(onClick = { viewModel.reject(request.publicUid) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                    Text("ШұШҜ ШҜШұШ®ЩҲШ§ШіШӘ")
                }
                TextButton(onClick = { viewModel.block(request.user.publicUid) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                    Text("Щ…ШіШҜЩҲШҜ Ъ©ШұШҜЩҶ")
                }
            }
        }
    }
}

/**
 * Count above a two-line label, centred in a column so the three stats line up under SpaceAround.
 */
@Composable
internal fun RequestStat(
    count: Int,
    label: String,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The number is converted with toPersianDigits before display, so the raw Int is never
        // shown directly.
        Text(
            count.toPersianDigits(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = LocalMovieBoxColors.current.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Full-screen host for the two request tabs; it also hosts the preview dialog, so selecting a
 * request from elsewhere opens it here.
 */
@Composable
internal fun SentChatRequestsContent(
    viewModel: FriendRequestsViewModel,
    onBack: () -> Unit,
) {
    // collectAsState recomposes on every new state emission from the view model.
    val state by viewModel.state.collectAsState()
    // SavedState captures the mutually exclusive selection and restores it
    // through both rotation and process recreation.
    var showIncoming by rememberSaveable { mutableStateOf(true) }
    // repeatOnLifecycle calls onScreenEnter each time the screen reaches STARTED, for example
    // after returning from the background, and cancels that block on STOPPED. The effect restarts
    // if either the view model or the lifecycle owner changes.
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(viewModel, lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.refresh()
        }
    }
    CinematicBackground {
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
        ) {
            // The back action is handed to the header unchanged; this screen keeps no navigation
            // state of its own.
            ChatPageHeader(title = "درخواست‌های گفتگو", onBack = onBack)
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both tabs write the single saved boolean, so exactly one tab is always active.
                ChatDestinationTab(
                    label = "دریافتی",
                    icon = Icons.Outlined.MoveToInbox,
                    selected = showIncoming,
                    onClick = { showIncoming = true },
                    modifier = Modifier.weight(1f),
                )
                ChatDestinationTab(
                    label = "ارسالی",
                    icon = Icons.Outlined.Send,
                    selected = !showIncoming,
                    onClick = { showIncoming = false },
                    modifier = Modifier.weight(1f),
                )
            }
            // An error is shown as a tappable line that triggers refresh, and it appears above the
            // list without hiding it.
            state.error?.let { error ->
                TextButton(onClick = viewModel::refresh) {
                    Text(error)
                }
            }
            // The tab chooses which list is shown, but both come from the same snapshot, so
            // switching tabs triggers no load.
            val visibleRequests = if (showIncoming) state.incoming else state.sent
            // Loading takes priority over the empty message, so an empty list during a fetch shows
            // the spinner, not the empty text.
            if (state.isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (visibleRequests.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = if (showIncoming) "درخواست دریافتی فعالی ندارید" else "درخواست ارسالی فعالی ندارید",
                        color = LocalMovieBoxColors.current.onSurface,
                    )
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The request publicUid is used as the item key; Compose requires keys to be
                    // unique, so the list must not hold two requests with the same publicUid.
                    items(visibleRequests, key = { it.publicUid }) { request ->
                        if (showIncoming) {
                            // Incoming cards read the shared busy set by request uid for every
                            // action, including follow.
                            val profile = state.profiles[request.user.publicUid]
                            val busy = state.busy.contains(request.publicUid)
                            ChatRequestCard(
                                request = request,
                                publicProfile = profile,
                                isBusy = busy,
                                onClick = { viewModel.selectIncoming(request.publicUid) },
                                onAccept = { viewModel.accept(request.publicUid) },
                                onReject = { viewModel.reject(request.publicUid) },
                                onBlock = { viewModel.block(request.user.publicUid) },
                                onFollow = { viewModel.follow(request.user.publicUid) },
                            )
                        } else {
                            // The sent card's follow control needs the user's profile, so it is
                            // asked for once per user shown.
                            LaunchedEffect(request.user.publicUid) {
                                viewModel.loadRelationship(request.user.publicUid)
                            }
                            val profile = state.profiles[request.user.publicUid]
                            // Sent cards track follow and cancel separately: follow progress is
                            // keyed by user publicUid in followBusy, and cancel progress by
                            // request publicUid in busy, so one action never disables the other.
                            val followBusy = state.busy.contains(request.user.publicUid)
                            val cancelBusy = state.busy.contains(request.publicUid)
                            SentChatRequestCard(
                                request = request,
                                profile = profile,
                                followBusy = followBusy,
                                cancelBusy = cancelBusy,
                                onFollow = { viewModel.follow(request.user.publicUid) },
                                onCancel = { viewModel.cancelSent(request.publicUid) },
                            )
                        }
                    }
                }
            }
        }
        // Drawn after the column inside the background, so the dialog layers over whichever tab is
        // open; it only ever matches incoming requests.
        ChatRequestPreview(state, viewModel)
    }
}

/**
 * Card for one outgoing request: avatar, name and a waiting line, plus a row with a follow control
 * and a cancel button of equal width.
 */
@Composable
internal fun SentChatRequestCard(
    request: FriendRequest,
    profile: CanonicalSocialProfile?,
    followBusy: Boolean,
    cancelBusy: Boolean,
    onFollow: () -> Unit,
    onCancel: () -> Unit,
) {
    CinematicCard(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Same avatar fallback as the preview, at 48dp for the list.
                MovieBoxImage(
                    request.user.publicUid,
                    remoteUrl = profile?.avatarUrl ?: request.user.avatarUrl,
                    title = "تصویر ${request.user.displayName}",
                    modifier = Modifier.size(48.dp).clip(CircleShape),
                )
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The test tag includes the request publicUid so each card's name can be found
                    // on its own.
                    Text(
                        text = profile?.displayName ?: request.user.displayName,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.fillMaxWidth().testTag("sent-request-name-${request.publicUid}"),
                    )
                    Text(
                        "منتظر پاسخ گفتگو",
                        style = MaterialTheme.typography.labelSmall,
                        color = LocalMovieBoxColors.current.onSurfaceVariant,
                    )
                }
            }
            // Sets the text style for both halves of the action row so the follow and cancel
            // labels match.
            ProvideTextStyle(MaterialTheme.typography.labelMedium) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Once following is accepted, the follow half becomes plain text and offers no
                    // further action from this card.
                    if (profile?.followStatus == "ACCEPTED") {
                        Text(
                            text = "Ш§Ш№ШӘШЁШ§Шұ ШҜЩҶШЁШ§Щ„ Ш№Щ…ЩҲЩ…ЫҢ ЩҒШ№Ш§Щ„ Ш§ШіШӘ",
                            color = LocalMovieBoxColors.current.onSurfaceVariant,
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        // The button is enabled only when the profile is loaded, canFollow is
                        // exactly true and no follow is in flight; a null profile or canFollow
                        // false leaves it disabled whatever label is shown.
                        TextButton(
                            onClick = onFollow,
                            enabled = profile?.canFollow == true && !followBusy,
                            modifier = Modifier.weight(1f).testTag("sent-request-follow-${request.publicUid}"),
                        ) {
                            Text(
                                when {
                                    // Label branches are checked in order: no profile, then
                                    // pending, then not followable, then the follow label.
                                    // Example: a PENDING profile with canFollow false shows the
                                    // pending label on a disabled button.
                                    profile == null -> "ЩҪЫҜШ§Ъ©Ш§ШҙЫҢ Ш§Ш№ШӘШЁШ§Шұ ШҜЩҶШЁШ§Щ„"
                                    profile.followStatus == "PENDING" -> "ЩҫШ§ЫҢШ§ЩҶ ШӯШұЩҒвҖҢЩҮШ§"
                                    !profile.canFollow -> "ШҜЩҶШЁШ§Щ„вҖҢ Ш№Щ…ЩҲЩ…ЫҢ ЩҲЫҢШұШ§ЫҢШҙвҖҢЩҶШҙШҜЩҮ"
                                    else -> "ШҜЩҶШЁШ§Щ„ Ъ©ЩҶ"
                                },
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    // Cancel depends only on the request's own busy flag, so it stays available
                    // while the profile is loading or a follow is running.
                    TextButton(
                        onClick = onCancel,
                        enabled = !cancelBusy,
                        modifier = Modifier.weight(1f).testTag("sent-request-cancel-${request.publicUid}"),
                    ) {
                        // The label switches to an in-progress text while cancelBusy is true, at
                        // the same time as the button is disabled.
                        Text(if (cancelBusy) "ШҜШұ ШӯШ§Щ„ Щ„ШәЩҲвҖҰ" else "Щ„ШәЩҲ ШҜШұШ®ЩҲШ§ШіШӘ")
                    }
                }
            }
        }
    }
}

/** A page's title row with its back button. */
@Composable
internal fun ChatPageHeader(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت") }
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
}

/**
 * Card for one incoming request: the requester, and accept, reject, block and follow; tapping the
 * card opens its preview. Every action waits while the request is busy.
 */
@Composable
internal fun ChatRequestCard(
    request: FriendRequest,
    publicProfile: CanonicalSocialProfile?,
    isBusy: Boolean,
    onClick: () -> Unit,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    onBlock: () -> Unit,
    onFollow: () -> Unit,
) {
    CinematicCard(modifier = Modifier.fillMaxWidth().testTag("chat-request-${request.publicUid}"), onClick = onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                MovieBoxImage(
                    request.user.publicUid,
                    "تصویر ${request.user.displayName}",
                    Modifier.size(48.dp).clip(CircleShape),
                    remoteUrl = publicProfile?.avatarUrl ?: request.user.avatarUrl,
                )
                Text(
                    publicProfile?.displayName ?: request.user.displayName,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CinematicButton(label = "پذیرفتن", onClick = onAccept, modifier = Modifier.weight(1f), enabled = !isBusy)
                TextButton(onClick = onReject, enabled = !isBusy, modifier = Modifier.weight(1f)) { Text("رد کردن") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RequestFollowButton(profile = publicProfile, isBusy = isBusy, modifier = Modifier.weight(1f), onFollow = onFollow)
                TextButton(onClick = onBlock, enabled = !isBusy, modifier = Modifier.weight(1f)) { Text("مسدود کردن") }
            }
        }
    }
}
