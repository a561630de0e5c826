/*
 * Draws one compatible person's card at a lazy list index. The person comes from the captured
 * list, while the profile, busy flags and error flags come from the UI state. The card's callbacks
 * pass the person's uid to view model actions.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.social.CompatiblePerson

internal class CompatibleTasteItem(
    private val items: List<CompatiblePerson>,
    private val viewModel: PeopleDiscoveryViewModel,
    private val state: PeopleDiscoveryUiState,
    private val policy: ChatAccessPolicy
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val person = items[index]
        // Keyed on the uid, so loading runs when the item enters composition and runs again only
        // if the uid at this index changes.
        LaunchedEffect(person.publicUserUid) {
            viewModel.loadCompatibleProfile(person.publicUserUid)
        }
        val profile = state.compatibleProfiles[person.publicUserUid]
        // Chat needs both the user permission and the global switch to be on.
        val canStartChat = policy.canUseChat && policy.chatGloballyEnabled
        // The card is marked busy if the uid is in either followingUserUids or
        // chatRequestBusyUsers.
        val operation = person.publicUserUid in state.followingUserUids ||
            person.publicUserUid in state.chatRequestBusyUsers
        CompatibleTasteCard(
            person = person,
            profile = profile,
            chatEnabled = canStartChat,
            busy = operation,
            onProfile = { viewModel.openSocialProfile(person.publicUserUid) },
            onFollow = { viewModel.toggleActivityFollow(person.publicUserUid) },
            onChat = { viewModel.sendCompatibleChatRequest(person.publicUserUid) }
        )
        if (person.publicUserUid in state.compatibleProfileErrors) {
            TextButton(onClick = {
                viewModel.loadCompatibleProfile(person.publicUserUid, true)
            }) { Text("تلاش دوباره برای نمایش جزئیات") }
        }
    }
}
