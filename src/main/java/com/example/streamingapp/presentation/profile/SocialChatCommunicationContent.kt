/*
 * Shows the chat section heading and a mode picker. The selection is kept in the draft's
 * communicationMode. Picking a mode replaces the draft with a copy that holds the new value.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialProfile

internal class SocialChatCommunicationContent(
    private val draft: MutableState<SocialProfile>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SocialSectionHeading(
            text = "گفتگوها",
            icon = ProfileGlyph.POSTS
        )
        Spacer(modifier = Modifier.height(height = 8.dp))
        val communicationMode = draft.value.communicationMode
        // Stores whatever string the picker passes, with no check here, so the picker defines
        // which values are allowed.
        val onCommunicationModeChange: (String) -> Unit = { mode ->
            draft.value = draft.value.copy(communicationMode = mode)
        }
        ChatCommunicationModePicker(selected = communicationMode, onSelect = onCommunicationModeChange)
    }
}
