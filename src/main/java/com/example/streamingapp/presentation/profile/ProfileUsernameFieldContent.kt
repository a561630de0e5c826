/*
 * Shows a single-line username field with an @ prefix and a cap on input length. Its error state
 * comes from the view model's USERNAME_PATTERN.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.UserProfile

internal class ProfileUsernameFieldContent(
    private val profile: UserProfile,
    private val model: ProfileEditViewModel,
) {
    @Composable
    fun ColumnScope.Content() {
        // A blank username is never flagged. Only non-blank text that fails a full match against
        // the pattern sets isError.
        val usernameError = profile.username.isNotBlank() &&
            !ProfileEditViewModel.USERNAME_PATTERN.matches(profile.username)

        OutlinedTextField(
            value = profile.username,
            onValueChange = { v ->
                if (v.length <= 15) {
                    // Any edit longer than 15 characters is dropped whole, so a paste that would
                    // exceed the cap keeps the previous value. Shorter text is stored even if it
                    // fails the pattern.
                    model.updateField { it.copy(username = v) }
                }
            },
            label = { Text("نام کاربری") },
            prefix = { Text("@") },
            supportingText = { Text("انگلیسی، عدد و - / _ تا ۱۵ کاراکتر") },
            isError = usernameError,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
