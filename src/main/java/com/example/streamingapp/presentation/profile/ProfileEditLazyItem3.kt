/*
 * Renders an editable phone-number field inside a panel. The field shows the profile's current
 * value and sends each keystroke to the view model as a copied profile. The error state is
 * recomputed from the profile on every recomposition, so it follows whatever value the view model
 * holds.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.UserProfile

@Composable
fun LazyItemScope.ProfileEditLazyItem3(profile: UserProfile, viewModel: ProfileEditViewModel) {
    NeonPanel(Modifier.fillMaxWidth()) {
        SectionLabel("شماره موبایل")
        Spacer(Modifier.height(8.dp))

        // The value is read from profile rather than from local state, so the text changes only
        // after updateField leads to a new profile being passed in.
        val phone = profile.phoneNumber
        // An empty number is never flagged. Only a non-empty value that isValidPhone rejects sets
        // isError and shows the supporting text, and both use the same condition so they stay in
        // step.
        OutlinedTextField(
            value = phone,
            onValueChange = { newPhone ->
                viewModel.updateField { it.copy(phoneNumber = newPhone) }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("شماره تلفن") },
            isError = phone.isNotEmpty() && !com.example.streamingapp.util.Patterns.isValidPhone(phone),
            supportingText = if (phone.isNotEmpty() && !com.example.streamingapp.util.Patterns.isValidPhone(phone)) {
                {
                    // The message takes the theme's error colour, which matches the field's error
                    // state.
                    Text(
                        "شماره باید با 09 و ۱۱ رقم باشد",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            } else null,
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = NeonCyan,
                focusedBorderColor = NeonCyan,
                focusedLabelColor = NeonCyan,
            ),
            singleLine = true,
        )
    }
}
