/*
 * Holds the profile edit screen's state, which starts as loading with no profile, no error and no
 * save result.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.UserProfile

data class ProfileEditUiState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val profile: UserProfile? = null,
    val saveSuccess: Boolean = false,
    val error: String? = null,
    val savedProfile: UserProfile? = null
)
