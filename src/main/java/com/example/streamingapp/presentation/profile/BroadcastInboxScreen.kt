/*
 * Renders an inbox of broadcast messages taken from a view model's state flow, plus the top bar
 * and the card used for each message. BroadcastInboxScreen collects the state and picks one of
 * three views: a spinner, an empty placeholder, or a lazy list of BroadcastMessageCard items. Each
 * card reports taps back to the screen, which asks the view model to mark a message as read only
 * while it is unread. A card also keeps its own expand/collapse state, and the measured text
 * overflow decides whether it can be toggled.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.BrowserUpdated
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.BroadcastMessage
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.toJalali

@Composable
fun BroadcastInboxScreen(
    viewModel: BroadcastInboxViewModel,
    onBack: () -> Unit,
    onOpenUpdate: () -> Unit = {}
) {
    // collectAsState recomposes the whole screen on every new state emission, so the branch chosen
    // below always follows the latest loading flag and message list.
    val state by viewModel.state.collectAsState()
    CinematicBackground {
        Scaffold(topBar = { BroadcastMessageHeader(title = "پنل پیام‌ها", onBack = onBack) }, containerColor = profileInk) { padding ->
            when {
                // Loading is checked before emptiness, so a state that is loading with no messages
                // yet shows the spinner rather than the empty placeholder.
                state.isLoading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = profileBlue) }
                state.messages.isEmpty() -> EmptyBroadcastState(Modifier.fillMaxSize().padding(padding))
                else -> LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Keying items by id keeps each card's remembered expand state attached to its
                    // own message when the list changes order. LazyColumn rejects duplicate keys,
                    // so ids must be unique. The click lambda calls markAsRead only for unread
                    // messages, so tapping an already read card does not call the view model
                    // again.
                    items(state.messages, key = { it.id }) { message ->
                        BroadcastMessageCard(
                            message = message,
                            onUpdate = onOpenUpdate,
                            onClick = { if (!message.isRead) viewModel.markAsRead(message.id) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun BroadcastMessageCard(
    message: BroadcastMessage,
    onUpdate: () -> Unit,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null
) {
    // A card counts as an update only when both conditions hold. An important message whose
    // releaseVersionCode is null renders as an ordinary collapsible announcement.
    val isUpdate = message.isImportant && message.releaseVersionCode != null
    val isNew = !message.isRead
    // rememberSaveable keyed by the id keeps the expanded flag across configuration changes and
    // resets it to collapsed when the card is bound to a different message.
    var expanded by rememberSaveable(message.id) { mutableStateOf(false) }
    // The overflow flag is not saved; it resets whenever the id or body changes and is filled in
    // again by the body's onTextLayout callback.
    var isMessageLong by remember(message.id, message.body) { mutableStateOf(false) }
    // A tap flips the expanded flag only if the body overflowed or is already expanded, so short
    // messages never toggle a state that has no visible effect. The caller's onClick always runs
    // after that. The panel glows for updates and for unread messages.
    NeonPanel(
        modifier = Modifier.fillMaxWidth(),
        highlighted = isUpdate || isNew,
        onClick = {
            if (isMessageLong || expanded) expanded = !expanded
            onClick()
        },
        onLongClick = onLongClick
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Surface(shape = CircleShape, color = profilePurple.copy(alpha = .16f)) {
                Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                    Icon(
                        if (isUpdate) Icons.Outlined.BrowserUpdated else Icons.Outlined.Campaign,
                        contentDescription = null,
                        tint = if (isUpdate) profilePurple else profileBlue
                    )
                }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (isUpdate) Text("به‌روزرسانی مهم اپ", color = profilePurple, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                Text(message.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = Color.White, fontSize = 15.sp, lineHeight = 23.sp)
                // Non-update messages are previewed in four lines until expanded.
                Text(
                    text = message.body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = profileLilac,
                    maxLines = if (isUpdate || expanded) Int.MAX_VALUE else 4,
                    overflow = TextOverflow.Ellipsis,
                    onTextLayout = { if (!expanded) isMessageLong = it.hasVisualOverflow }
                )
                // Update cards always show the full body, so they never get a toggle. Other cards
                // show it when the collapsed four-line layout overflowed, or while expanded. The
                // layout callback only writes the overflow flag while collapsed, because an
                // expanded body never overflows and would otherwise clear the flag.
                if (!isUpdate && (isMessageLong || expanded)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The label and the chevron both follow the expanded flag, so the row
                        // reads as "expand" while collapsed and as "collapse" while open.
                        Text(
                            text = if (expanded) "بستن متن" else "ادامهٔ پیام",
                            style = MaterialTheme.typography.labelMedium,
                            color = profilePurple
                        )
                        Icon(
                            imageVector = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                            contentDescription = null,
                            tint = profilePurple
                        )
                    }
                }
                // The timestamp is converted with toJalali before formatting, so the date is shown
                // in that calendar rather than the raw createdAt value.
                Text(message.createdAt.toJalali().toDisplayString(), style = MaterialTheme.typography.labelSmall, color = profileLilac.copy(alpha = .65f))
                // The download button appears only for update cards whose version code is greater
                // than 177. For example, 178 shows it and 177 hides it. The null fallback of 0
                // would also hide it, although isUpdate already rules out null here.
                if (isUpdate && (message.releaseVersionCode ?: 0L) > 177L) {
                    Button(
                        onClick = onUpdate,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp)
                    ) {
                        // The button only forwards to onUpdate, which defaults to a no-op in
                        // BroadcastInboxScreen, so a tap does nothing unless the caller passes a
                        // handler.
                        Icon(Icons.Outlined.CloudDownload, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("دانلود (به‌زودی)")
                    }
                }
            }
        }
    }
}

/**
 * The opt-in is required because Material3 marks TopAppBar as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BroadcastMessageHeader(title: String, onBack: () -> Unit) {
    // The bar uses the same profileInk colour as the Scaffold container, so the header and list
    // read as one surface. Title text defaults to white and the navigation icon to profileLilac.
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = profilePurple.copy(alpha = .17f),
                    border = BorderStroke(1.dp, profilePurple.copy(alpha = .4f))
                ) {
                    Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) {
                        Icon(Icons.Outlined.Inbox, contentDescription = null, tint = profileBlue, modifier = Modifier.size(19.dp))
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text("اعلان‌ها و تازه‌های سینما", style = MaterialTheme.typography.labelMedium, color = profileLilac)
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Surface(shape = RoundedCornerShape(14.dp), color = Color.White.copy(alpha = .07f), border = BorderStroke(1.dp, Color.White.copy(alpha = .11f))) {
                    Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) {
                        // This is the only icon with a contentDescription, because it is the sole
                        // interactive icon in the header. The decorative icons elsewhere pass null
                        // so screen readers skip them.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = profileLilac, modifier = Modifier.size(18.dp))
                    }
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = profileInk,
            navigationIconContentColor = profileLilac,
            titleContentColor = Color.White
        )
    )
}
