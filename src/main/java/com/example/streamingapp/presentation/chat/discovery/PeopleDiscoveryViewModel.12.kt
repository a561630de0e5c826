/*
 * Keeps the discovery screen's state in one StateFlow and writes social-profile edits through the
 * repository. autoSaveSocialProfile shows each edit at once, then saves it in a coroutine. A mutex
 * runs these saves one at a time, and latestSocialAutoSave lets only the newest request change the
 * status, the error or the saving flag. updateSocialProfile is an explicit save that is ignored
 * before the profile has loaded or while any save is running.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    /**
     * Set on the calling thread before each launch. Coroutines compare their own profile to it by
     * equality, so an equal later edit still counts as current.
     */
    private var latestSocialAutoSave: SocialProfile? = null
    /**
     * Runs auto-saves one after another so repository calls never overlap. Queued requests that
     * have gone stale return without saving.
     */
    private val socialAutoSaveMutex = Mutex()

    fun autoSaveSocialProfile(profile: SocialProfile) {
        // Edits made before the profile has loaded are dropped, so a default value never
        // overwrites the stored profile.
        if (!mutableState.value.socialProfileLoaded) return
        latestSocialAutoSave = profile
        mutableState.update {
            it.copy(
                socialProfile = profile,
                isSavingSocialProfile = true,
                socialProfileError = null
            )
        }
        viewModelScope.launch {
            socialAutoSaveMutex.withLock {
                // Only the most recent auto-save request is allowed to touch the UI state.
                try {
                    // Skips the repository call when a newer edit arrived while this one waited
                    // for the lock.
                    if (latestSocialAutoSave != profile) return@withLock
                    mutableState.update {
                        it.copy(
                            isSavingSocialProfile = true,
                            socialProfileError = null
                        )
                    }
                    val saved = repository.updateSocialProfile(profile)
                    // Checks again after the suspending call, since the user may have edited
                    // during the save. The newer request then owns the state.
                    if (latestSocialAutoSave != profile) return@withLock
                    mutableState.update {
                        it.copy(
                            socialProfile = saved,
                            socialProfileStatus = "تنظیمات کشف ذخیره شد"
                        )
                    }
                } catch (error: CancellationException) {
                    // Rethrown so that cancelling viewModelScope is not shown to the user as a
                    // save error.
                    throw error
                } catch (error: Exception) {
                    if (latestSocialAutoSave == profile) {
                        mutableState.update {
                            it.copy(socialProfileError = error.persianUserError())
                        }
                    }
                } finally {
                    // Only the newest request clears the flag, so an older save that finishes
                    // cannot hide a newer save still in progress.
                    if (latestSocialAutoSave == profile) {
                        mutableState.update {
                            it.copy(
                                isSavingSocialProfile = false
                            )
                        }
                    }
                }
            }
        }
    }

    fun updateSocialProfile(
        profile: SocialProfile,
        onSaved: () -> Unit = {}
    ) {
        // Also blocks an explicit save while an auto-save has set isSavingSocialProfile.
        if (!mutableState.value.socialProfileLoaded || mutableState.value.isSavingSocialProfile) return
        mutableState.update {
            it.copy(
                isSavingSocialProfile = true,
                socialProfileError = null
            )
        }
        viewModelScope.launch {
            runCatching { repository.updateSocialProfile(profile) }
                .onSuccess { updatedProfile ->
                    mutableState.update {
                        it.copy(
                            socialProfile = updatedProfile,
                            isSavingSocialProfile = false,
                            socialProfileStatus = "تنظیمات کشف ذخیره شد"
                        )
                    }
                    // Runs only after a successful save, once the state already holds the returned
                    // profile.
                    onSaved()
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(
                            isSavingSocialProfile = false,
                            socialProfileError = error.persianUserError())
                    }
                }
        }
    }
}
