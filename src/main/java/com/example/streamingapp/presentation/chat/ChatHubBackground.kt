/*
 * Builds the chat hub screen as a composable object. The cinematic background holds one full-size
 * column, and that column always contains the people-discovery screen, with the chats content
 * passed in as its chatContent. The caller owns two shared mutable states, the hub mode and the
 * identity-approval flag. Reading them during composition decides whether discovery is enabled,
 * and the chat-tap handler writes them to switch modes. Every other constructor value goes
 * straight to the child screens, so changing a callback here only changes where it is wired.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryScreen
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryUiState
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.profile.MembershipAccess
import com.example.streamingapp.presentation.profile.SocialIdentityAccess
import com.example.streamingapp.presentation.theme.CinematicBackground

private class ChatHubBackground(
    private val metrics: ChatVisualMetrics,
    private val canUseChat: Boolean,
    private val policy: ChatAccessPolicy,
    private val peopleDiscoveryViewModel: PeopleDiscoveryViewModel,
    private val onOpenChat: (String) -> Unit,
    private val onOpenPairedWatch: (PairedWatchDestination) -> Unit,
    private val onOpenCollection: (String) -> Unit,
    private val onOpenTitle: (String) -> Unit,
    private val onOpenReview: (String) -> Unit,
    private val membership: MembershipAccess,
    private val mode: MutableState<ChatHubMode>,
    private val identityAccess: SocialIdentityAccess?,
    private val identityApproved: MutableState<Boolean>,
    private val onOpenProfile: (String) -> Unit,
    private val onOpenPrivacySettings: () -> Unit,
    private val editorialRepository: EditorialRepository?,
    private val connectionRecoveryRevision: Int,
    private val showNearbyTastes: Boolean,
    private val onOpenUserSearch: () -> Unit,
    private val viewModel: ChatsViewModel,
    private val requestState: FriendRequestsUiState,
    private val requestsViewModel: FriendRequestsViewModel,
    private val onOpenFriendRequests: () -> Unit,
    private val chatsState: State<ChatsUiState>,
    private val peopleState: State<PeopleDiscoveryUiState>,
    private val publicPlaybackActive: Boolean,
    private val pendingWatchRequestCount: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CinematicBackground {
            // Status-bar padding keeps the column below the system bar, and the horizontal inset
            // comes from metrics, converted to dp.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(horizontal = metrics.horizontalPaddingDp.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Chats show when the mode says so or when the policy forbids social use, so with
                // mode PEOPLE and canUseSocial false, showChats is still true.
                val showChats = mode.value == ChatHubMode.CHATS || !policy.canUseSocial
                // Discovery needs all three: chat allowed, chats showing and identity approved; an
                // unapproved user in CHATS mode gets discoveryEnabled false.
                val showPeopleDiscovery = canUseChat && showChats && identityApproved.value
                // Toggles between chats and people; returning to chats first asks for identity approval when available.
                val handleChatTap = remember(
                    membership,
                    canUseChat,
                    mode,
                    identityAccess,
                    identityApproved
                ) {
                    {
                        // Purchase comes first: while chat must be bought, a tap only starts the
                        // purchase and never changes mode; without purchase and without
                        // canUseChat, a tap does nothing.
                        if (membership.chatRequiresPurchase) {
                            membership.purchase()
                        } else if (canUseChat) {
                            // Leaving chats needs no approval and switches straight to PEOPLE.
                            if (mode.value == ChatHubMode.CHATS) {
                                mode.value = ChatHubMode.PEOPLE
                            } else if (identityAccess == null) {
                                mode.value = ChatHubMode.CHATS
                            } else {
                                // Approval and mode change only inside the request callback, so
                                // the hub stays in PEOPLE until it runs; setting identityApproved
                                // lets showPeopleDiscovery pass on the next composition.
                                identityAccess.request {
                                    identityApproved.value = true
                                    mode.value = ChatHubMode.CHATS
                                }
                            }
                        }
                        // Ends with Unit so the remembered lambda is () -> Unit whatever the
                        // branches evaluate to.
                        Unit
                    }
                }
                // The discovery screen is always composed: discoveryEnabled carries the computed
                // gate, and the chats, requests and discovery state are bundled into
                // ChatHubPeopleContent.
                PeopleDiscoveryScreen(
                    viewModel = peopleDiscoveryViewModel,
                    onOpenChat = onOpenChat,
                    onOpenPairedWatch = onOpenPairedWatch,
                    onOpenCollection = onOpenCollection,
                    onOpenTitle = onOpenTitle,
                    onOpenReview = onOpenReview,
                    onChatTap = handleChatTap,
                    onNavigateToDiscovery = onOpenChat,
                    modifier = Modifier.fillMaxSize(),
                    onOpenProfile = onOpenProfile,
                    onOpenPrivacySettings = onOpenPrivacySettings,
                    editorialRepository = editorialRepository,
                    discoveryEnabled = showPeopleDiscovery,
                    chatContent = ChatHubPeopleContent(
                        policy = policy,
                        onOpenUserSearch = onOpenUserSearch,
                        viewModel = viewModel,
                        peopleDiscoveryViewModel = peopleDiscoveryViewModel,
                        onOpenProfile = onOpenProfile,
                        requestState = requestState,
                        requestsViewModel = requestsViewModel,
                        onOpenChat = onOpenChat,
                        onOpenFriendRequests = onOpenFriendRequests,
                        onOpenPrivacySettings = onOpenPrivacySettings,
                        mode = mode,
                        chatsState = chatsState,
                        peopleDiscoveryState = peopleState,
                        publicPlaybackActive = publicPlaybackActive,
                        pendingWatchRequestCount = pendingWatchRequestCount,
                    ),
                    connectionRecoveryRevision = connectionRecoveryRevision,
                    showNearbyTastes = showNearbyTastes,
                )
            }
        }
    }
}
