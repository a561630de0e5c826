package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryUiState
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * Routes the chat hub panel's actions to three view models. Chat list actions go to
 * ChatsViewModel, and people search plus profile and group opening go to PeopleDiscoveryViewModel.
 * Request refreshes go to FriendRequestsViewModel only when one is given. modeState is owned by
 * the caller and only written here.
 */
@Composable
internal fun ChatHubContent(
    policy: ChatAccessPolicy,
    onOpenUserSearch: () -> Unit,
    viewModel: ChatsViewModel,
    peopleDiscoveryViewModel: PeopleDiscoveryViewModel,
    onOpenProfile: ((String) -> Unit)?,
    requestState: FriendRequestsUiState,
    requestsViewModel: FriendRequestsViewModel?,
    onOpenChat: (String) -> Unit,
    onOpenFriendRequests: () -> Unit,
    onOpenPrivacySettings: () -> Unit,
    modeState: MutableState<ChatHubMode>,
    chatsState: State<ChatsUiState>,
    peopleState: State<PeopleDiscoveryUiState>,
    publicPlaybackActive: Boolean,
    pendingWatchRequestCount: Int
) {
    // chatsState.value and peopleState.value are read here, so this composable recomposes when
    // either changes. onRefresh refreshes chats first, then requests only if requestsViewModel is
    // non-null. A caller-supplied onOpenProfile takes precedence over openSocialProfile. Tapping
    // People only sets modeState to PEOPLE.
    ChatHubPanel(
        state = chatsState.value,
        requestState = requestState,
        requestsViewModel = requestsViewModel,
        onOpenChat = onOpenChat,
        onOpenUserSearch = if (policy.canUseSocial) null else onOpenUserSearch,
        onOpenFriendRequests = onOpenFriendRequests,
        onOpenPrivacySettings = onOpenPrivacySettings,
        onOpenPeople = { modeState.value = ChatHubMode.PEOPLE },
        onSearchChange = viewModel::updateSearch,
        onRefresh = {
            viewModel.refresh()
            requestsViewModel?.refresh()
        },
        peopleState = peopleState.value,
        onPeopleSearchChange = peopleDiscoveryViewModel::updatePeopleSearch,
        onPeopleOpenProfile = onOpenProfile ?: peopleDiscoveryViewModel::openSocialProfile,
        onPeopleOpenGroup = peopleDiscoveryViewModel::openGroup,
        onPin = viewModel::togglePin,
        onDelete = viewModel::deleteChat,
        onBlock = viewModel::blockChat,
        banner = {
            if (publicPlaybackActive) {
                // While publicPlaybackActive is false the banner lambda composes nothing, so the
                // panel still receives a banner slot but it stays empty.
                Surface(
                    shape = RoundedCornerShape(18.dp),
                    color = LocalMovieBoxColors.current.surface
                ) {
                    // Horizontal scrolling lets the label and request items run past the available
                    // width instead of wrapping. rememberScrollState keeps the scroll offset
                    // across recompositions of the banner.
                    Row(
                        modifier = Modifier
                            .horizontalScroll(rememberScrollState())
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The fixed label always comes first in the row whenever the banner is
                        // shown, ahead of the playback items.
                        Text(
                            text = "Watch together requests",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        // Gets the State object rather than its value, so it can read the current
                        // people state itself. The pending count arrives as a plain number from
                        // the caller. Called inside the Row, its items share the 8 dp spacing and
                        // vertical centering.
                        chatHubPlaybackContent(
                            pendingWatchRequestCount = pendingWatchRequestCount,
                            peopleDiscoveryViewModel = peopleDiscoveryViewModel,
                            peopleState = peopleState
                        )
                    }
                }
            }
        }
    )
}
