/*
 * Shows a single switch that reads and writes chatRequestsAllowed on the shared draft profile.
 * Each toggle replaces the draft with an updated copy.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.streamingapp.domain.model.social.SocialProfile

internal class SocialChatRequestsContent(
    private val draft: MutableState<SocialProfile>
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        val chatRequestsAllowed = draft.value.chatRequestsAllowed
        // The switch state always comes from the draft, so it only changes once this write
        // replaces draft.value.
        val onCheckedChange: (Boolean) -> Unit = { allowed ->
            draft.value = draft.value.copy(chatRequestsAllowed = allowed)
        }
        SocialSwitch(
            label = "دریافت درخواست گفتگو",
            checked = chatRequestsAllowed,
            onChecked = onCheckedChange
        )
    }
}
