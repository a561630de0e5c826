/*
 * Renders one follower row in a lazy list by looking up the card at the given index and reading
 * that user's flags from the shared discovery UI state. When chatting is offered, it asks for the
 * user's compatibility profile and shows a retry button if loading it failed. Every action
 * callback is called with the card's user id.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.example.streamingapp.domain.model.social.SocialPersonCard

private class FollowersPersonItemContent(
    private val items: List<SocialPersonCard>,
    private val onChat: ((String) -> Unit)?,
    private val onLoadProfile: (String) -> Unit,
    private val state: PeopleDiscoveryUiState,
    private val onProfile: (String) -> Unit,
    private val onRemove: (String) -> Unit,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
                val card = items[index]
                // Keyed on the user id, so the load runs again only when this index now shows a
                // different user, not on every recomposition.
                LaunchedEffect(card.userUid) {
                    // Compatibility profiles are only needed when chatting is offered
                    if (onChat != null) onLoadProfile(card.userUid)
                }
                FollowerPersonRow(
                    card = card,
                    profile = state.compatibleProfiles[card.userUid],
                    busy = card.userUid in state.followingUserUids ||
                        card.userUid in state.chatRequestBusyUsers,
                    onProfile = { onProfile(card.userUid) },
                    onRemove = { onRemove(card.userUid) },
                    onChat = onChat?.let { chat -> { chat(card.userUid) } },
                )
                if (onChat != null && card.userUid in state.compatibleProfileErrors) {
                    TextButton(
                        onClick = { onLoadProfile(card.userUid) },
                        content = { Text("Retry compatibility") },
                    )
                }
    }
}
