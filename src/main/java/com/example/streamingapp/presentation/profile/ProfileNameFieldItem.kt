/*
 * Places the name field inside a full-width NeonPanel as a lazy-list item.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.UserProfile

internal class ProfileNameFieldItem(
    private val profile: UserProfile,
    private val model: ProfileEditViewModel,
) {
    @Composable
    fun LazyItemScope.Item() {
        NeonPanel(Modifier.fillMaxWidth()) {
            // The field draws profile.name as given, so typing shows up only when the caller
            // recomposes with the updated profile.
            ProfileNameFieldContent(profile, model).run { Content() }
        }
    }
}
