/*
 * Renders the signed-in user's own following and follower lists from one shared
 * PeopleDiscoveryUiState. FollowingPeopleStrip shows a horizontal preview with a hide toggle, and
 * its "see all" button opens a bottom sheet that hosts RelationshipPeoplePane.
 * RelationshipPeoplePane sends "followers" to a single-column list of rows and every other
 * direction to a two-column grid of cards. Loading, errors and paging are looked up in the state
 * by the direction string, and every action goes back through callbacks. The composables keep only
 * UI-local flags: visibility, whether the sheet is open, and whether a removal is being confirmed.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.chat.RelationshipRemovalConfirmation
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * The opt-in covers ModalBottomSheet and its state. Cards in the strip get the status "following"
 * and an empty follow callback, so in the preview only tapping the avatar or name area reaches the
 * caller, through onProfile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FollowingPeopleStrip(
    state: PeopleDiscoveryUiState,
    onProfile: (String) -> Unit,
    onFollow: (String) -> Unit,
    onMore: () -> Unit,
    onRetry: () -> Unit
) {
    // rememberSaveable keeps both flags across configuration changes. Hiding collapses only the
    // body under the header, so the title and the "see all" button stay visible.
    var hidden by rememberSaveable { mutableStateOf(false) }
    var showSheet by rememberSaveable { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text("دنبال می‌کنید", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            TextButton(onClick = { showSheet = true }) { Text("دیدن همه") }
            IconButton(onClick = { hidden = !hidden }) {
                Icon(
                    imageVector = if (hidden) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
                    contentDescription = if (hidden) "نمایش دنبال‌شده‌ها" else "پنهان‌کردن دنبال‌شده‌ها"
                )
            }
        }
        if (!hidden) {
            // An error stored under "following" is shown as a retry button whose label is the
            // error text itself.
            state.ownPeopleErrors["following"]?.let { error ->
                TextButton(onClick = onRetry) { Text(error) }
            }
            // The bar appears only on a first load. Once any followed person is present, a later
            // load leaves the row as it is and shows no bar here.
            if ("following" in state.loadingOwnPeople && state.ownFollowing.isEmpty()) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // take(20) caps the preview, and the full pageable list lives in the sheet. Keys
                // are userUid, so two entries with the same userUid would break the lazy row's
                // rule that keys are unique.
                items(state.ownFollowing.take(20), key = { it.userUid }) { item ->
                    RelationshipPersonCard(
                        card = item,
                        status = "following",
                        busy = false,
                        onProfile = onProfile,
                        onFollow = {},
                        modifier = Modifier
                    )
                }
            }
            // The negated loading check keeps this empty text and the progress bar above from ever
            // showing together.
            if (state.ownFollowing.isEmpty() && "following" !in state.loadingOwnPeople) {
                Text("هنوز کسی را دنبال نکرده‌اید.", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    // The sheet sits outside the Column, so the hide toggle does not affect it.
    // skipPartiallyExpanded opens it at full height.
    if (showSheet) {
        ModalBottomSheet(
            onDismissRequest = { showSheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            // The height bounds give the fillMaxSize lazy grid inside a finite height to fill,
            // between 240 and 580 dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 240.dp, max = 580.dp)
            ) {
                // The "following" direction selects the grid branch. onFollow, onMore and onRetry
                // are forwarded, while onRemove gets an empty lambda.
                RelationshipPeoplePane(
                    state = state,
                    direction = "following",
                    onProfile = onProfile,
                    onFollow = onFollow,
                    onRemove = {},
                    onMore = onMore,
                    onRetry = onRetry
                )
            }
        }
    }
}

/**
 * Any direction other than "followers" renders ownFollowing and ownFollowingHasMore. Errors and
 * loading are still looked up under the given direction string.
 */
@Composable
fun RelationshipPeoplePane(
    state: PeopleDiscoveryUiState,
    direction: String,
    onProfile: (String) -> Unit,
    onFollow: (String) -> Unit,
    onRemove: (String) -> Unit,
    onMore: () -> Unit,
    onRetry: () -> Unit,
    onAccept: (String) -> Unit = {},
    onChat: ((String) -> Unit)? = null
) {
    // The early return keeps the followers path from reaching the grid code below.
    if (direction == "followers") {
        FollowersPeopleList(
            state = state,
            onProfile = onProfile,
            onRemove = onRemove,
            onMore = onMore,
            onRetry = onRetry,
            onAccept = onAccept,
            onChat = onChat
        )
        return
    }
    val items = state.ownFollowing
    val hasMore = state.ownFollowingHasMore
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 90.dp)
    ) {
        // GridItemSpan(maxLineSpan) makes the error, empty text, progress bar and "more" button
        // each fill a whole row instead of one of the two columns.
        state.ownPeopleErrors[direction]?.let { error ->
            item(span = { GridItemSpan(maxLineSpan) }) {
                TextButton(onClick = onRetry) { Text(error) }
            }
        }
        // Items are emitted in a fixed order: error, then empty text, then cards, then progress,
        // then "more". Because of this order, a page being appended shows its bar under the cards
        // already loaded.
        if (items.isEmpty() && direction !in state.loadingOwnPeople) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text("هنوز کسی را دنبال نکرده‌اید.")
            }
        }
        // Every grid card gets status "ACCEPTED" and a non-null onRemove, so it shows only the red
        // remove button. compact shrinks the avatar from 68 to 48 dp and tightens the padding.
        items(items, key = { it.userUid }) { item ->
            RelationshipPersonCard(
                card = item,
                status = "ACCEPTED",
                busy = false,
                onProfile = onProfile,
                onFollow = onFollow,
                modifier = Modifier,
                onRemove = { onRemove(item.userUid) },
                compact = true
            )
        }
        if (direction in state.loadingOwnPeople) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        }
        // The button appears whenever ownFollowingHasMore is true, and it stays enabled even while
        // this direction is loading.
        if (hasMore) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                TextButton(onClick = onMore) { Text("بیشتر") }
            }
        }
    }
}

/**
 * Draws one person card with an avatar, names and exactly one action button, chosen by whether
 * onRemove is given. Both removal paths go through a confirmation dialog first.
 */
@Composable
internal fun RelationshipPersonCard(
    card: SocialPersonCard,
    status: String,
    busy: Boolean,
    onProfile: (String) -> Unit,
    onFollow: (String) -> Unit,
    modifier: Modifier,
    onRemove: (() -> Unit)? = null,
    compact: Boolean = false,
    acceptedLabel: String = "دنبال نمی‌کنم"
) {
    // Keying remember on userUid resets the flag when the same slot shows a different person, so
    // an open dialog does not carry over to another user. The flag is not saveable, so a
    // configuration change clears it.
    var confirmingRemoval by remember(card.userUid) { mutableStateOf(false) }
    if (confirmingRemoval) {
        RelationshipRemovalConfirmation(
            name = card.displayName,
            onDismiss = { confirmingRemoval = false },
            onConfirm = { if (onRemove != null) onRemove() else onFollow(card.userUid) }
        )
    }
    Surface(
        modifier = modifier,
        color = Color(0xFF0C1220),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(0.5.dp, Color(0xFF2B2943))
    ) {
        Column(
            modifier = Modifier.padding(if (compact) 8.dp else 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 6.dp)
        ) {
            // Only this inner column is clickable, so taps on the action button below never open
            // the profile.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onProfile(card.userUid) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // The person's userUid is passed as movieId, together with avatarUrl.
                MovieBoxImage(
                    stableKey = card.userUid,
                    title = card.displayName,
                    modifier = Modifier
                        .size(if (compact) 48.dp else 68.dp)
                        .clip(CircleShape),
                    remoteUrl = card.avatarUrl
                )
                Text(
                    text = card.displayName,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge
                )
                // A username gets an "@" prefix and is forced left-to-right so it stays readable
                // in a right-to-left layout. A null username becomes an empty Text, which keeps
                // the slot in the card layout.
                Text(
                    text = card.username?.let { "@$it" }.orEmpty(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall.copy(textDirection = TextDirection.Ltr),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // For status "ACCEPTED", a tap opens the confirmation dialog; any other status calls
            // onFollow directly. The button is enabled when the card is not busy and either
            // canFollow is true or the status is "ACCEPTED" or "PENDING". For example, status
            // "following" with canFollow false makes the button disabled.
            if (onRemove == null) FilledTonalButton(
                onClick = { if (status == "ACCEPTED") confirmingRemoval = true else onFollow(card.userUid) },
                enabled = !busy && (card.canFollow || status in setOf("ACCEPTED", "PENDING")),
                contentPadding = PaddingValues(horizontal = 8.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 40.dp)
            ) {
                Text(if (status == "ACCEPTED") acceptedLabel else "شروع گفتگو")
            }
            // This is the exact complement of the condition above, so a card always shows one
            // action button and never both.
            if (onRemove != null) OutlinedButton(
                onClick = { confirmingRemoval = true },
                enabled = !busy,
                border = BorderStroke(1.dp, Color(0xFFFF647C)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFFF647C)),
                modifier = Modifier.fillMaxWidth()
            ) { Text("حذف") }
        }
    }
}

/**
 * The loading flag is computed once and reused for three things: it hides the empty text, shows
 * the bar, and disables "more" so no second page request can start while one is loading.
 */
@Composable
private fun FollowersPeopleList(
    state: PeopleDiscoveryUiState,
    onProfile: (String) -> Unit,
    onRemove: (String) -> Unit,
    onMore: () -> Unit,
    onRetry: () -> Unit,
    onAccept: (String) -> Unit,
    onChat: ((String) -> Unit)?
) {
    val loading = "followers" in state.loadingOwnPeople
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 8.dp, bottom = 90.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        state.ownPeopleErrors["followers"]?.let { error ->
            item { TextButton(onClick = onRetry) { Text(error) } }
        }
        if (state.ownFollowers.isEmpty() && !loading) {
            item { Text("هنوز کسی شما را دنبال نکرده است.") }
        }
        // Rows get profile = null and busy = false, so their names come from the card and their
        // buttons are never disabled. onChat is wrapped per row to bind that row's userUid, and a
        // null onChat stays null so no chat button is drawn.
        items(state.ownFollowers, key = { it.userUid }) { item ->
            FollowerPersonRow(
                card = item,
                profile = null,
                busy = false,
                onProfile = { onProfile(item.userUid) },
                onRemove = { onRemove(item.userUid) },
                onChat = onChat?.let { chat -> { chat(item.userUid) } }
            )
        }
        if (loading) item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        if (state.ownFollowersHasMore) item { TextButton(onClick = onMore, enabled = !loading) { Text("بیشتر") } }
    }
}

/**
 * Renders a follower as a SocialPeopleRow with an optional chat button and a remove button that
 * opens a confirmation first. Each profile field overrides the matching card field only when it is
 * non-null. So a null profile, or a null field within it, falls back to the card.
 */
@Composable
internal fun FollowerPersonRow(
    card: SocialPersonCard,
    profile: CanonicalSocialProfile?,
    busy: Boolean,
    onProfile: () -> Unit,
    onRemove: () -> Unit,
    onChat: (() -> Unit)?
) {
    var confirmingRemoval by remember(card.userUid) { mutableStateOf(false) }
    if (confirmingRemoval) {
        RelationshipRemovalConfirmation(
            name = card.displayName,
            onDismiss = { confirmingRemoval = false },
            onConfirm = onRemove
        )
    }
    // The chat permission passed to compatibleActions is true only when the access policy allows
    // this user to chat and chat is enabled globally.
    val access = LocalChatAccessPolicy.current
    SocialPeopleRow(
        uid = card.userUid,
        displayName = profile?.displayName ?: card.displayName,
        username = profile?.username ?: card.username,
        avatarUrl = profile?.avatarUrl ?: card.avatarUrl,
        onProfile = onProfile
    ) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            if (onChat != null) ProfileChatButton(
                compatibleActions(profile, access.canUseChat && access.chatGloballyEnabled),
                busy,
                onChat
            )
            OutlinedButton(
                onClick = { confirmingRemoval = true },
                enabled = !busy,
                shape = RoundedCornerShape(13.dp),
                border = BorderStroke(1.dp, Color(0xFFFF647C)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFFF647C)),
                contentPadding = PaddingValues(horizontal = 8.dp)
            ) { Text("حذف") }
        }
    }
}
