/*
 * Builds the people rows for two discovery lists, "compatible tastes" and "trending people", from
 * a shared PeopleDiscoveryUiState. Each pane drops the viewer's own entry and picks one
 * CanonicalSocialProfile per person. compatibleActions then turns that profile and the chat policy
 * into a CompatibleActions value. The row and button composables read only that value, and every
 * click goes back to the view model as a DiscoveryIntent keyed by the person's uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.presentation.theme.toPersianDigits
import androidx.compose.material3.TextButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PersonRemove
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.chat.RelationshipRemovalConfirmation
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * Works out the chat and follow buttons from a possibly null profile. The six constructor
 * arguments are, in order: whether chat is allowed, the chat label, a chat flag that
 * ProfileChatButton reads as showChat, the follow label, whether follow is allowed, and whether
 * the person is already followed. For example, a "PENDING" follow with an outgoing "Pending" chat
 * request gives: chat allowed, the awaiting-approval label, third flag false, the cancel-request
 * follow label, follow allowed, and last flag false.
 */
fun compatibleActions(
    profile: CanonicalSocialProfile?,
    chatEnabled: Boolean
): CompatibleActions {
    // Follow status is compared exactly, so "accepted" in lower case counts as neither accepted
    // nor pending.
    val accepted = profile?.followStatus == "ACCEPTED"
    val pending = profile?.followStatus == "PENDING"
    // Chat status is compared ignoring case. The nullable String.equals returns false when the
    // profile or status is null, so a null profile counts as having no chat.
    val hasDirectChat = profile?.canStartDirectChat == true ||
            profile?.chatRequestStatus.equals("accepted", ignoreCase = true)
    // A pending request splits into outgoing and incoming by chatRequestIsOutgoing; a null
    // direction makes both false.
    val outgoingPending = profile?.chatRequestStatus.equals("pending", ignoreCase = true) &&
            profile?.chatRequestIsOutgoing == true
    val incomingPending = profile?.chatRequestStatus.equals("pending", ignoreCase = true) &&
            profile?.chatRequestIsOutgoing == false
    // The null check inside the first argument lets the compiler smart-cast profile and read
    // canChatRequest.
    return CompatibleActions(
        chatEnabled && profile != null && (hasDirectChat || outgoingPending || incomingPending || profile.canChatRequest),
        when {
            // An existing direct chat takes priority over any pending state for the chat label.
            hasDirectChat -> "ارسال پیام"
            !incomingPending && !outgoingPending -> "درخواست چت"
            else -> "در انتظار تایید"
        },
        hasDirectChat || profile?.canChatRequest == true && !incomingPending && !outgoingPending,
        when {
            // An accepted follow takes priority over pending. With neither, the plain follow label
            // is used.
            accepted -> "لغو دنبال\u200cکردن"
            pending -> "لغو درخواست"
            else -> "دنبال کردن"
        },
        profile != null && (accepted || pending || profile.canFollow),
        accepted
    )
}

@Composable
fun CompatibleTastesPane(state: PeopleDiscoveryUiState, viewModel: PeopleDiscoveryViewModel) {
    // The chat access policy comes from a composition local, so every card in the list shares one
    // userCanChat value.
    val accessPolicy = LocalChatAccessPolicy.current
    LazyColumn(
        Modifier.fillMaxSize().testTag("nearby-tastes"),
        contentPadding = PaddingValues(bottom = 90.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item { NearbyTastesHeader(state, viewModel) }
        // The loading row sits between the header and the people, so cached people stay visible
        // while a refresh runs.
        if (state.isSectionLoading(DiscoverySection.NEARBY_TASTES)) {
            item { NearbyTastesLoadingIndicator() }
        }
        // The viewer is filtered out by uid. Uids are also the lazy keys, and Compose needs them
        // to be unique in the list.
        val others = state.compatiblePeople.filterNot { it.publicUserUid == state.socialProfile.userUid }
        items(
            others,
            key = { it.publicUserUid }) { person ->
            // The card's canonical profile is loaded once it is shown, and the actions wait for it.
            LaunchedEffect(person.publicUserUid) { viewModel.loadCompatibleProfile(person.publicUserUid) }
            val profile = state.compatibleProfiles[person.publicUserUid]
            CompatibleTasteCard(
                person,
                profile,
                accessPolicy.canUseChat,
                state.isProfileActionInFlight(person.publicUserUid),
                { viewModel.openSocialProfile(person.publicUserUid) },
                { viewModel.followPerson(person.publicUserUid) },
                { viewModel.sendCompatibleChatRequest(person.publicUserUid) })
        }
        // The empty state checks the list without the viewer and appears only after loading ends.
        if (others.isEmpty() &&
            !state.isSectionLoading(DiscoverySection.NEARBY_TASTES)
        ) {
            item { NearbyTastesEmptyState() }
        }
    }
}

@Composable
fun CompatibleTasteCard(person: CompatiblePerson, profile: CanonicalSocialProfile?, chatEnabled: Boolean, busy: Boolean, onProfile: () -> Unit, onFollow: () -> Unit, onChat: () -> Unit) {
    val friendly = compatibleActions(profile, chatEnabled)
    // Keying the remembered flag on the uid means a recycled card never carries an open
    // confirmation over to another person.
    var confirm by remember(person.publicUserUid) { mutableStateOf(false) }
    // The confirmation dialog gets the discovery display name, not the profile override shown in
    // the row.
    if (confirm) RelationshipRemovalConfirmation(person.displayName, { confirm = false }, onFollow)
    SocialPeopleRow(
        person.publicUserUid,
        profile?.displayName ?: person.displayName,
        profile?.username ?: person.username,
        profile?.avatarUrl ?: person.avatarUrl,
        onProfile
    ) { CompatibleButtons(friendly, busy, { if (friendly.unfollow) confirm = true else onFollow() }, onChat) }
}

@Composable
fun SocialPeopleRow(
    uid: String,
    displayName: String,
    username: String?,
    avatarUrl: String,
    onProfile: () -> Unit,
    actions: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(20.dp)
    // BoxWithConstraints exposes maxWidth, so the layout can switch on the width actually
    // available.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF1B2034), Color(0xFF101323))))
            .border(1.dp, Color(0xFF44485F), shape)
            .padding(12.dp)
            .testTag("nearby-person-$uid")
    ) {
        // Narrow rows or large font scales put the actions on their own line.
        val actionsBelow = maxWidth < 300.dp || LocalDensity.current.fontScale > 1.2f
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                MovieBoxImage(
                    stableKey = uid,
                    title = "پروفایل $displayName",
                    modifier = Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .border(1.dp, Color(0xFFD282FF), CircleShape)
                        .clickable(onClick = onProfile),
                    remoteUrl = avatarUrl
                )
                // The weighted text column takes the width left after the avatar and buttons, and
                // it opens the profile like the avatar does.
                Column(modifier = Modifier.weight(1f).clickable(onClick = onProfile)) {
                    Text(
                        displayName,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // A null username gives an empty second line, not "@null". Forcing
                    // left-to-right keeps the @ handle in order inside right-to-left text.
                    Text(
                        username?.let { "@$it" }.orEmpty(),
                        color = Color(0xFFA8BED9),
                        style = MaterialTheme.typography.labelMedium.copy(textDirection = TextDirection.Ltr),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The actions lambda is called in exactly one of the two places, so the buttons
                // never appear twice.
                if (!actionsBelow) actions()
            }
            if (actionsBelow) Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) { actions() }
        }
    }
}

@Composable
private fun CompatibleButtons(actions: CompatibleActions, busy: Boolean, onFollow: () -> Unit, onChat: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The chat button may emit nothing, so the row can hold just the follow button.
        ProfileChatButton(actions, busy, onChat)
        // Buttons are disabled while a profile action for this person is in flight, which blocks
        // repeated intents. When the person is already followed, the button uses the red,
        // transparent style and the remove icon.
        OutlinedButton(
            onClick = onFollow,
            enabled = !busy && actions.followEnabled,
            shape = RoundedCornerShape(13.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = if (actions.unfollow) Color.Transparent else Color(0xFF39204F),
                contentColor = if (actions.unfollow) Color(0xFFFF647C) else Color(0xFFEBCFFF)
            ),
            border = BorderStroke(
                1.dp,
                if (actions.unfollow) Color(0xFFFF647C) else Color(0xFFBE70EE)
            ),
            contentPadding = PaddingValues(horizontal = 6.dp)
        ) {
            Icon(
                if (actions.unfollow) Icons.Outlined.PersonRemove else Icons.Outlined.PersonAdd,
                null,
                Modifier.size(14.dp)
            )
            Spacer(Modifier.width(4.dp))
            Text(actions.followLabel, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
fun ProfileChatButton(
    actions: CompatibleActions,
    busy: Boolean,
    onChat: () -> Unit
) {
    // Returning early leaves no space in the Row when the chat flag is false.
    if (!actions.showChat) return
    OutlinedButton(
        onClick = onChat,
        enabled = !busy && actions.chatEnabled,
        shape = RoundedCornerShape(13.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFCAD4EB)),
        border = BorderStroke(1.dp, Color(0xFF65738F)),
        contentPadding = PaddingValues(horizontal = 6.dp)
    ) {
        Icon(Icons.Outlined.ChatBubbleOutline, null, Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(actions.chatLabel, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Mirrors CompatibleTastesPane for trending people, keyed by userUid. It has no header, loading
 * row or test tag.
 */
@Composable
fun TrendingPeoplePane(state: PeopleDiscoveryUiState, viewModel: PeopleDiscoveryViewModel) {
    val accessPolicy = LocalChatAccessPolicy.current
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 90.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Here the empty state is placed before the items and does not wait for loading.
        if (state.trendingPeople.isEmpty()) item { TrendingPeopleEmptyState() }
        items(
            state.trendingPeople.filterNot { it.userUid == state.socialProfile.userUid },
            key = { it.userUid }) { person ->
            // Uses the same profile loading as the compatible list.
            LaunchedEffect(person.userUid) { viewModel.loadCompatibleProfile(person.userUid) }
            val profile = state.compatibleProfiles[person.userUid]
            TrendingPeopleCard(
                person,
                profile,
                accessPolicy.canUseChat,
                state.isProfileActionInFlight(person.userUid),
                { viewModel.openSocialProfile(person.userUid) },
                { viewModel.followPerson(person.userUid) },
                { viewModel.sendCompatibleChatRequest(person.userUid) })
        }
    }
}

/** A follow or chat action for this person is still in flight. */
internal fun PeopleDiscoveryUiState.isProfileActionInFlight(userUid: String): Boolean =
    userUid in followingUserUids || userUid in chatRequestBusyUsers

/** The same card as CompatibleTasteCard, for a trending person. */
@Composable
fun TrendingPeopleCard(person: SocialPersonCard, profile: CanonicalSocialProfile?, chatEnabled: Boolean, busy: Boolean, onProfile: () -> Unit, onFollow: () -> Unit, onChat: () -> Unit) {
    val actions = compatibleActions(profile, chatEnabled)
    var confirm by remember(person.userUid) { mutableStateOf(false) }
    if (confirm) RelationshipRemovalConfirmation(person.displayName, { confirm = false }, onFollow)
    SocialPeopleRow(
        person.userUid,
        profile?.displayName ?: person.displayName,
        profile?.username ?: person.username,
        profile?.avatarUrl ?: person.avatarUrl,
        onProfile
    ) { CompatibleButtons(actions, busy, { if (actions.unfollow) confirm = true else onFollow() }, onChat) }
}

/** The nearby-tastes heading, with a refresh of the similar people. */
@Composable
private fun NearbyTastesHeader(state: PeopleDiscoveryUiState, viewModel: PeopleDiscoveryViewModel) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("هم‌سلیقه‌ها", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("${state.compatiblePeople.size.toPersianDigits()} نفر با سلیقه نزدیک به شما", style = MaterialTheme.typography.labelMedium)
        }
        TextButton(onClick = { viewModel.refresh() }) { Text("به‌روزرسانی") }
    }
}

@Composable
private fun NearbyTastesLoadingIndicator() {
    LinearProgressIndicator(Modifier.fillMaxWidth())
}

@Composable
private fun NearbyTastesEmptyState() {
    DiscoveryEmptyState("هنوز هم‌سلیقه‌ای پیدا نشد", "با امتیاز دادن و تماشای فیلم‌ها، افراد نزدیک به سلیقه‌تان پیدا می‌شوند.")
}

@Composable
private fun TrendingPeopleEmptyState() {
    DiscoveryEmptyState("فعلاً کسی پرطرفدار نیست", "کمی بعد دوباره سر بزنید.")
}
