/*
 * Wraps the avatar panel so it can be used as a lazy-list item, placing it in a full-width
 * NeonPanel.
 */
package com.example.streamingapp.presentation.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.UserProfile

internal class ProfileAvatarPanelItem(
    private val profile: UserProfile,
    private val model: ProfileEditViewModel,
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    fun LazyItemScope.Item() {
        NeonPanel(Modifier.fillMaxWidth()) {
            // run makes the content object the receiver for Content, and the ColumnScope receiver
            // comes from the NeonPanel content lambda. A new content instance is built on every
            // recomposition.
            ProfileAvatarPanelContent(profile, model, launcher).run { Content() }
        }
    }
}
