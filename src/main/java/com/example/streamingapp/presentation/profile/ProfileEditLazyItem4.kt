/*
 * Shows the profile's email in a read-only text field inside a panel, and nothing here can change
 * it.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.UserProfile

@Composable
fun LazyItemScope.ProfileEditLazyItem4(profile: UserProfile) {
    NeonPanel(Modifier.fillMaxWidth()) {
        // Input is discarded and readOnly is set, so profile.email is displayed without any edit
        // reaching a view model.
        OutlinedTextField(
            value = profile.email,
            onValueChange = { /* read-only field */ },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("ایمیل") },
            readOnly = true,
        )
    }
}
