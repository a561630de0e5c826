/*
 * Keeps the profile-edit screen state in one StateFlow: load fills both profile and savedProfile,
 * updateField changes only profile, and save or uploadAvatar write through repo. canSave compares
 * those two copies, so each successful write also updates savedProfile. Repository failures become
 * a message in error via persianUserError, and saveSuccess stays set until resetSaveSuccess clears
 * it.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.domain.repository.MovieRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.text.Regex

class ProfileEditViewModel(
    private val repo: MovieRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileEditUiState())
    val state: StateFlow<ProfileEditUiState> = _state.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clears the old error so a load that is run again starts without it.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val p = repo.getUserProfile()
                // The same object goes into both fields, so canSave stays false until an edit.
                _state.update { s -> s.copy(profile = p, savedProfile = p, isLoading = false) }
            } catch (e: Exception) {
                _state.update { s -> s.copy(error = e.persianUserError(), isLoading = false) }
            }
        }
    }

    fun updateField(updater: (UserProfile) -> UserProfile) {
        // Edits are dropped until a profile has loaded.
        val current = _state.value.profile ?: return
        _state.update { s -> s.copy(profile = updater(current)) }
    }

    fun save() {
        if (!_state.value.canSave) return
        val current = _state.value.profile ?: return
        // An invalid username sets error before any launch, leaving isSaving and repo untouched.
        if (!isUsernameValidForProfileSave(current.username)) {
            _state.update {
                it.copy(error = "نام کاربری باید ۵ تا ۱۵ کاراکتر و فقط شامل حروف انگلیسی، عدد، _ یا - باشد")
            }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            try {
                repo.saveUserProfile(current)
                // current was read before launching, so edits made during the save keep profile
                // unequal to savedProfile.
                _state.update { s -> s.copy(savedProfile = current, saveSuccess = true, isSaving = false) }
            } catch (e: Exception) {
                _state.update { s -> s.copy(error = e.persianUserError(), isSaving = false) }
            }
        }
    }

    fun uploadAvatar(localUri: String) {
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            // Both copies get the new URL, so an avatar change alone does not make canSave true. The
            // preset is cleared in both, since a preset would be shown in place of the upload.
            runCatching { repo.uploadProfileAvatar(localUri) }
                .onSuccess { url ->
                    _state.update { s -> s.copy(
                        profile = s.profile?.copy(avatarUrl = url, avatarPreset = null),
                        savedProfile = s.savedProfile?.copy(avatarUrl = url, avatarPreset = null),
                        isSaving = false, saveSuccess = true,
                    ) }
                }
                .onFailure { e -> _state.update { s -> s.copy(error = e.persianUserError("بارگذاری تصویر ناموفق بود"), isSaving = false) } }
        }
    }

    fun resetSaveSuccess() { _state.update { it.copy(saveSuccess = false) } }

    companion object {
        val USERNAME_PATTERN = Regex("^[A-Za-z0-9_-]{5,15}$")
    }
}
