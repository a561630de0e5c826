/*
 * Lets the user pick a gender from three fixed options in a dropdown, and writes the choice into
 * the profile through the view model.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.presentation.screens.DropdownField

@Composable
fun LazyItemScope.ProfileEditLazyItem5(profile: UserProfile, viewModel: ProfileEditViewModel) {
    NeonPanel(Modifier.fillMaxWidth()) {
        SectionLabel("اطلاعات شخصی")
        Spacer(Modifier.height(8.dp))

        val gender = profile.gender
        val genderOptions = listOf("مرد", "زن", "ترجیح می‌دهم نگویم")
        // Because it is remembered per view model, DropdownField gets the same lambda instance
        // across recompositions. A new lambda is built only when a different view model arrives.
        val onGenderChange = remember(viewModel) {
            { v: String -> viewModel.updateField { it.copy(gender = v) } }
        }
        DropdownField("جنسیت", gender, genderOptions, onGenderChange)
    }
}
