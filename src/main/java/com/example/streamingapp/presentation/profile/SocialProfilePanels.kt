/*
 * The parts of SocialProfileSettingsScreen: its top bar (title, back, save), the retry label, and
 * the settings panels, each handing the shared draft to the panel body kept beside it
 * (SocialIdentityFieldsContent, SocialChatRequestsContent, SocialChatCommunicationContent,
 * SocialProfileDiscoverySection, OnlineStatusSwitchContent, SocialProfileWatchSection,
 * SocialProfileActivitySection).
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryUiState
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel

@Composable
internal fun SocialProfileTitle() {
    Text("پروفایل اجتماعی", color = Color.White, fontWeight = FontWeight.Bold)
}

@Composable
internal fun TopBarNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت", tint = profileLilac) }
}

/** Saves the draft; once saved, the draft becomes the profile the server returned. */
@Composable
internal fun RowScope.TopBarActions(
    saveEnabled: Boolean,
    viewModel: PeopleDiscoveryViewModel,
    draft: () -> SocialProfile,
    onDraftChange: (SocialProfile) -> Unit,
    onSaved: (SocialProfile) -> Unit,
    state: PeopleDiscoveryUiState,
) {
    if (state.isSavingSocialProfile) {
        CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
    } else {
        TextButton(
            onClick = {
                viewModel.updateSocialProfile(draft()) {
                    val saved = viewModel.state.value.socialProfile
                    onDraftChange(saved)
                    onSaved(saved)
                }
            },
            enabled = saveEnabled && state.socialProfileLoaded,
        ) { Text("ذخیره", color = if (saveEnabled) profilePurple else profileLilac) }
    }
}

internal fun retrySocialProfileLoad(viewModel: PeopleDiscoveryViewModel) = viewModel.refresh()

@Composable
internal fun RetryLabel() {
    Text("دریافت دوباره")
}

@Composable
internal fun ColumnScope.SocialIdentityFields(
    identityInput: SocialIdentityInput,
    currentValidation: SocialIdentityValidation?,
    draft: MutableState<SocialProfile>,
    validationError: MutableState<String?>,
    validationAttempt: MutableIntState,
) = SocialIdentityFieldsContent(identityInput, currentValidation, draft, validationError, validationAttempt)(this)

@Composable
internal fun ColumnScope.ChatAccessPanel(draft: MutableState<SocialProfile>) = SocialChatRequestsContent(draft)(this)

@Composable
internal fun ColumnScope.ChatCommunicationPanel(draft: MutableState<SocialProfile>) = SocialChatCommunicationContent(draft)(this)

@Composable
internal fun ColumnScope.InterestsPanel(draft: MutableState<SocialProfile>) = SocialProfileDiscoverySection(draft)

@Composable
internal fun ColumnScope.ChatStatusPanel(draft: MutableState<SocialProfile>) = with(OnlineStatusSwitchContent(draft)) { invoke() }

@Composable
internal fun ColumnScope.FollowPanel(draft: MutableState<SocialProfile>) = SocialProfileWatchSection(draft)

@Composable
internal fun ColumnScope.ActivityPanel(draft: MutableState<SocialProfile>) = SocialProfileActivitySection(draft)
