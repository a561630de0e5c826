/*
 * Top-level helpers that derive save eligibility and username validity for ProfileEditViewModel,
 * exposed to Java as ProfileEditViewModelKt.
 */
@file:JvmName("ProfileEditViewModelKt")

package com.example.streamingapp.presentation.profile

val ProfileEditUiState.canSave: Boolean
    get() = !isLoading && !isSaving && profile != null && profile != savedProfile

// A blank username is accepted; otherwise the trimmed value must match USERNAME_PATTERN.
fun isUsernameValidForProfileSave(username: String): Boolean =
    username.isBlank() || ProfileEditViewModel.USERNAME_PATTERN.matches(username.trim())
