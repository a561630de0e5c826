/*
 * Renders one row of a lazy list of live watchers by taking the watcher at the given index and
 * passing it to LiveViewerRow, together with follow, watch-request and open-profile actions. The
 * caller shares its state through State holders. The followed and requested sets mark requests as
 * pending, message carries feedback text, and showSheet closes the sheet. Requests run in the
 * supplied coroutine scope, and the sets grow only after a request succeeds.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.streamingapp.presentation.player.PublicPlaybackPreference

class LiveViewerItemContent(
    private val items: List<OnlineWatcher>,
    private val repository: PeopleDiscoveryRepository,
    private val showSheet: MutableState<Boolean>,
    private val onOpenProfile: (OnlineWatcher) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val message: MutableState<String?>,
    private val followedUsers: MutableState<Set<String>>,
    private val requestedSessions: MutableState<Set<String>>,
    private val requesterAllowsWatch: State<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items, so the caller must keep it below items.size.
        val user = items[index]
        val repositoryResolved = repository
        val allowLiveRequests = requesterAllowsWatch.value
        // These flags are read from the shared sets during composition, so replacing a set
        // recomposes the row with updated pending state.
        val followPendingLocal = followedUsers.value.contains(user.publicUserUid)
        val sessionPendingLocal = requestedSessions.value.contains(user.sessionPublicUid)
        val openProfile: () -> Unit = {
            onOpenProfile(user)
            showSheet.value = false
        }
        val sendFollow: () -> Unit = FollowWatcherAction(coroutineScope, repositoryResolved, user, followedUsers, message)
        val sendSessionRequest: () -> Unit = RequestWatchAction(coroutineScope, repositoryResolved, user, requestedSessions, message)
        LiveViewerRow(
            user = user,
            repository = repositoryResolved,
            allowLiveRequests = allowLiveRequests,
            followPending = followPendingLocal,
            sessionPending = sessionPendingLocal,
            openProfile = openProfile,
            sendFollow = sendFollow,
            sendSessionRequest = sendSessionRequest
        )
    }
}

/*
 * Shows who is watching this title right now. The section asks the repository for the online
 * watchers, keeps those whose current titles include this one, and shows their count as a chip.
 * Tapping the chip opens a sheet with one LiveViewerRow per watcher, where the user can follow a
 * watcher, ask to watch together or open the watcher's profile. Watch requests are offered only
 * while the user's own public playback is on. Nothing is drawn while nobody is watching.
 */

@Composable
fun LiveMovieViewerSection(
    tmdbId: String,
    peopleRepository: PeopleDiscoveryRepository,
    onSocialProfileClick: (String) -> Unit,
    compactHero: Boolean = false,
) {
    val watchers = remember(tmdbId) { mutableStateOf<List<OnlineWatcher>>(emptyList()) }
    // A failed load leaves the section empty; the hero stays usable without it.
    LaunchedEffect(tmdbId, peopleRepository) {
        watchers.value = runCatching { peopleRepository.getOnlineWatchers() }.getOrDefault(emptyList())
            .filter { watcher -> watcher.currentTitles.any { it.publicUid == tmdbId } }
    }
    val items = watchers.value
    if (items.isEmpty()) return
    val showSheet = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val followedUsers = remember { mutableStateOf<Set<String>>(emptySet()) }
    val requestedSessions = remember { mutableStateOf<Set<String>>(emptySet()) }
    val requesterAllowsWatch = PublicPlaybackPreference.enabled.collectAsState()
    val scope = rememberCoroutineScope()
    AssistChip(
        onClick = { showSheet.value = true },
        label = { Text("${items.size} نفر در حال تماشا", color = Color.White) },
        leadingIcon = { Icon(Icons.Default.Visibility, null, tint = Color.White) },
        modifier = Modifier.padding(horizontal = if (compactHero) 12.dp else 16.dp),
    )
    if (showSheet.value) {
        ModalBottomSheet(onDismissRequest = { showSheet.value = false }) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("در حال تماشای این عنوان", style = MaterialTheme.typography.titleMedium)
                message.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                val row = LiveViewerItemContent(
                    items = items,
                    repository = peopleRepository,
                    showSheet = showSheet,
                    onOpenProfile = { onSocialProfileClick(it.publicUserUid) },
                    coroutineScope = scope,
                    message = message,
                    followedUsers = followedUsers,
                    requestedSessions = requestedSessions,
                    requesterAllowsWatch = requesterAllowsWatch,
                )
                LazyColumn {
                    items(items.size, key = { items[it].sessionPublicUid }) { index -> row(this, index) }
                }
            }
        }
    }
}

/**
 * One watcher: avatar, name and label, with follow and watch-request buttons. A pending request
 * disables its button; a watcher who cannot be asked, or a user whose own public playback is off,
 * gets no watch-request button.
 */
@Composable
internal fun LiveViewerRow(
    user: OnlineWatcher,
    repository: PeopleDiscoveryRepository,
    allowLiveRequests: Boolean,
    followPending: Boolean,
    sessionPending: Boolean,
    openProfile: () -> Unit,
    sendFollow: () -> Unit,
    sendSessionRequest: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = user.avatarUrl.ifBlank { null },
            contentDescription = user.displayName,
            modifier = Modifier.size(40.dp).clip(CircleShape),
        )
        Column(Modifier.weight(1f)) {
            TextButton(onClick = openProfile) { Text(user.displayName) }
            Text(user.compatibilityLabel, style = MaterialTheme.typography.labelSmall)
        }
        if (!user.isFollowed) {
            OutlinedButton(onClick = sendFollow, enabled = !followPending) {
                Text(if (followPending) "ارسال شد" else "دنبال کردن")
            }
        }
        if (allowLiveRequests && user.canRequest) {
            OutlinedButton(onClick = sendSessionRequest, enabled = !sessionPending) {
                Text(if (sessionPending) "درخواست شد" else "تماشای مشترک")
            }
        }
    }
}
