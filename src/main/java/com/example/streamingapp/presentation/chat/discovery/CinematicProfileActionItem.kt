/*
 * Renders the action buttons for one profile: a follow button, and a chat button that appears only
 * when chat is allowed. A follow click on an accepted follow only sets the shared
 * confirmingRemoval flag. Any other follow click calls followSelectedProfile, and a chat click
 * always calls sendChatRequestToSelectedProfile; neither call is given this profile. The chat
 * button also reads uiState to stay disabled while the profile's userUid is in
 * chatRequestBusyUsers.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.theme.CinematicButton

class CinematicProfileActionItem(
    private val profile: CanonicalSocialProfile,
    private val confirmingRemoval: MutableState<Boolean>,
    private val viewModel: PeopleDiscoveryViewModel,
    private val uiState: State<PeopleDiscoveryUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Follow / unfollow action.
        val followLabel = when (profile.followStatus) {
            "ACCEPTED" -> "لغو دنبال‌کردن"
            "PENDING" -> "لغو درخواست"
            else -> "دنبال کردن"
        }
        // Keyed on profile, flag and view model, so the lambda is rebuilt whenever the profile
        // changes and never acts on a stale followStatus.
        val onFollowClick = remember(profile, confirmingRemoval, viewModel) {
            { onFollowButtonClick(profile, viewModel, confirmingRemoval) }
        }
        CinematicButton(
            label = followLabel,
            onClick = onFollowClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = profile.canFollow || profile.followStatus in setOf("PENDING", "ACCEPTED")
        )

        // Chat-request button, shown only when chat is allowed and the profile has a chat option.
        val chatAccess = LocalChatAccessPolicy.current
        // An existing chatRequestStatus alone is enough to show the button, even when both chat
        // flags are false.
        if (chatAccess.canUseChat &&
            (profile.canChatRequest ||
                profile.canStartDirectChat ||
                profile.chatRequestStatus != null)
        ) {
            // A null status compares unequal, so requestSent is false. This check ignores case,
            // unlike the exact matches used for followStatus.
            val requestSent = profile.chatRequestStatus.equals("pending", ignoreCase = true)
            val onChatRequestClick = remember(viewModel) {
                viewModel::sendChatRequestToSelectedProfile
            }
            // A pending outgoing request is enabled for cancelling, while a pending incoming one
            // is disabled. With no pending request, an "accepted" status or either chat flag
            // enables the button. A busy user always disables it.
            val chatRequestEnabled = !uiState.value.chatRequestBusyUsers.contains(profile.userUid) && (
                (requestSent && profile.chatRequestIsOutgoing) ||
                    (!requestSent && (
                        profile.canChatRequest ||
                            profile.canStartDirectChat ||
                            profile.chatRequestStatus.equals("accepted", ignoreCase = true)
                        ))
                )
            OutlinedButton(
                onClick = onChatRequestClick,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                enabled = chatRequestEnabled
            ) {
                Icon(
                    if (requestSent) Icons.Outlined.Schedule else Icons.Outlined.ChatBubbleOutline,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(6.dp))
                // The label checks run in the same order as the enabled rule, so a pending
                // incoming request shows its waiting label on a disabled button.
                Text(
                    if (requestSent && profile.chatRequestIsOutgoing) {
                        "لغو درخواست"
                    } else if (requestSent) {
                        "در انتظار پذیرش"
                    } else if (profile.canStartDirectChat) {
                        "گفتگو"
                    } else {
                        "درخواست گفتگو"
                    }
                )
            }
        }
    }

    /**
     * Chooses the click effect from followStatus at the time of the click, not at composition.
     */
    private fun onFollowButtonClick(
        profile: CanonicalSocialProfile,
        model: PeopleDiscoveryViewModel,
        state: MutableState<Boolean>
    ) {
        // Unfollowing an accepted follow asks for confirmation first.
        if (profile.followStatus == "ACCEPTED") {
            // The flag is only set to true here; the code that observes confirmingRemoval is left
            // to clear it.
            state.value = true
        } else {
            model.followSelectedProfile()
        }
    }
}
