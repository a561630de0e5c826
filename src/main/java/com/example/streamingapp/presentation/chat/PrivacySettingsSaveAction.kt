/*
 * Renders the privacy settings save button and routes a click to one or both view models. The
 * click reads the MutableState drafts at click time, so the latest edits are sent, and saves each
 * dirty draft independently.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.example.streamingapp.domain.model.chat.PrivacySettings
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel

/**
 * Save action in the privacy settings top bar; enabled only when something changed and no save is running.
 */
@Composable
internal fun RowScope.PrivacySettingsSaveAction(
    chatDirty: Boolean,
    viewModel: PrivacySettingsViewModel,
    draft: MutableState<PrivacySettings>,
    discoveryDirty: Boolean,
    socialDraft: MutableState<SocialProfile?>,
    discoveryViewModel: PeopleDiscoveryViewModel?,
    saving: Boolean
) {
    FilledTonalButton(
        onClick = { onSaveClick(chatDirty, viewModel, discoveryDirty, discoveryViewModel, draft, socialDraft) },
        enabled = !saving && (chatDirty || discoveryDirty),
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = Color(0xFF442065),
            contentColor = Color.White
        )
    ) {
        PrivacySettingsSaveLabel(saving)
    }
}

/**
 * Saves the chat privacy draft and/or the discovery profile draft, whichever has changed.
 */
private fun onSaveClick(
    chatDirty: Boolean,
    viewModel: PrivacySettingsViewModel,
    discoveryDirty: Boolean,
    discoveryViewModel: PeopleDiscoveryViewModel?,
    draft: MutableState<PrivacySettings>,
    socialDraft: MutableState<SocialProfile?>
) {
    // The two ifs are independent, so with both drafts dirty, saveDraft runs first and then
    // updateSocialProfile.
    if (chatDirty)
        viewModel.saveDraft(draft.value)
    if (discoveryDirty) {
        val profile: SocialProfile? = socialDraft.value
        // A dirty discovery draft is skipped without notice when the profile is still null or no
        // discovery view model was passed, so the chat draft may be saved alone.
        if (profile != null && discoveryViewModel != null)
            discoveryViewModel.updateSocialProfile(profile)
    }
}
