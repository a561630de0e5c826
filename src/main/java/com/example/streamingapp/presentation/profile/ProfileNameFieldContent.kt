/*
 * Shows an outlined text field bound to the profile name. Every keystroke is sent through the view
 * model as a copied profile.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.UserProfile

internal class ProfileNameFieldContent(
    private val profile: UserProfile,
    private val model: ProfileEditViewModel,
) {
    @Composable
    fun ColumnScope.Content() {
        // Each edit sets name and displayName to the same text, so a different display name is
        // overwritten as soon as the name is typed.
        OutlinedTextField(
            value = profile.name,
            onValueChange = { v -> model.updateField { it.copy(name = v, displayName = v) } },
            label = { Text("نام") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
