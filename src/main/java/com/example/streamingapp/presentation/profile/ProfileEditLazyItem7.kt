/*
 * Binds a switch to the profile's email-promotion flag and routes each toggle through the view
 * model as a profile copy.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.UserProfile

@Composable
fun LazyItemScope.ProfileEditLazyItem7(profile: UserProfile, viewModel: ProfileEditViewModel) {
    NeonPanel(Modifier.fillMaxWidth()) {
        val notifyEmail = profile.notifyEmailPromo
        // The remembered lambda is rebuilt only if the view model changes. The displayed state
        // changes only when a new profile arrives.
        val onNotifyEmailChange = remember(viewModel) {
            { v: Boolean -> viewModel.updateField { it.copy(notifyEmailPromo = v) } }
        }
        SwitchRow(
            label = "ایمیل پیشنهادات",
            checked = notifyEmail,
            onCheckedChange = onNotifyEmailChange,
        )
    }
}
