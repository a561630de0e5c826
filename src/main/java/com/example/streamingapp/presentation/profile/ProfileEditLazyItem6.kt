/*
 * Binds a switch to the profile's movie-suggestion notification flag. Toggling it copies the
 * profile with the new value through updateField.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.UserProfile

@Composable
fun LazyItemScope.ProfileEditLazyItem6(profile: UserProfile, viewModel: ProfileEditViewModel) {
    NeonPanel(Modifier.fillMaxWidth()) {
        val notifyMovies = profile.notifyMovieSuggestions
        // Keyed on viewModel, so the lambda survives recompositions. The switch's checked state
        // still comes only from the profile passed in.
        val onNotifyMoviesChange = remember(viewModel) {
            { v: Boolean -> viewModel.updateField { it.copy(notifyMovieSuggestions = v) } }
        }
        SwitchRow(
            label = "اعلان‌های پیشنهاد فیلم",
            checked = notifyMovies,
            onCheckedChange = onNotifyMoviesChange,
        )
    }
}
