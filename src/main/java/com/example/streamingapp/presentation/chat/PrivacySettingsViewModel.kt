/*
 * Keeps a privacy-settings screen's state in one StateFlow. It loads the settings from
 * ChatRepository when created and saves them automatically after every edit. Each update method
 * changes the draft in settings, clears message and calls save. save snapshots the draft, bumps
 * saveRevision and writes the snapshot while holding saveMutex, so writes run one at a time. Only
 * the newest request may apply its result, its error or the cleared isSaving flag, so a burst of
 * edits ends with the last draft's outcome.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.PrivacySettings
import com.example.streamingapp.domain.repository.ChatRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PrivacySettingsViewModel(
    private val repository: ChatRepository
) : ViewModel() {
    /**
     * All changes go through update, so coroutines that finish at different times each change only
     * their own fields and don't lose each other's.
     */
    private val mutableState = MutableStateFlow(PrivacySettingsUiState())
    val state: StateFlow<PrivacySettingsUiState> = mutableState.asStateFlow()

    /**
     * Holds back each write until the previous repository call has finished; the revision checks
     * then let queued stale requests return without calling the repository.
     */
    private val saveMutex = Mutex()

    // Incremented on every save request; only the latest request may touch the state.
    private var saveRevision = 0L

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // If the load fails, settings and settingsLoaded keep their earlier values, so a
            // failed first load leaves saving turned off.
            mutableState.update { it.copy(isLoading = true, error = null) }
            runCatching { repository.getPrivacySettings() }
                .onSuccess { settings ->
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            settings = settings,
                            settingsLoaded = true,
                            persistedSettings = settings
                        )
                    }
                }
                .onFailure { throwable ->
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            error = throwable.persianUserError("تنظیمات بارگذاری نشد")
                        )
                    }
                }
        }
    }

    fun updateFriendRequestsAllowed(value: Boolean) {
        mutableState.update {
            it.copy(
                settings = it.settings.copy(friendRequestsAllowed = value),
                savedMessage = null
            )
        }
        save()
    }

    fun updateDirectChatsWithoutRequestAllowed(value: Boolean) {
        mutableState.update {
            it.copy(
                settings = it.settings.copy(directChatsWithoutRequestAllowed = value),
                savedMessage = null
            )
        }
        save()
    }

    fun updateGroupInvitesAllowed(value: Boolean) {
        mutableState.update {
            it.copy(
                settings = it.settings.copy(groupInvitesAllowed = value),
                savedMessage = null
            )
        }
        save()
    }

    fun updateCommunicationMode(value: String) {
        // Any value other than these three is ignored, with no state change and no save.
        if (value !in setOf("text", "voice", "either")) return
        mutableState.update {
            it.copy(
                settings = it.settings.copy(communicationMode = value),
                savedMessage = null
            )
        }
        save()
    }

    fun saveDraft(settings: PrivacySettings) {
        // Unlike the per-field updaters, this also ignores a call while a save is running.
        if (!mutableState.value.settingsLoaded || mutableState.value.isSaving) return
        mutableState.update { it.copy(settings = settings, savedMessage = null) }
        save()
    }

    suspend fun awaitAutoSave(): Boolean {
        // Zero means no save was ever requested, so there is nothing to wait for and the call
        // reports success.
        if (saveRevision == 0L) return true
        // Only the latest revision clears isSaving, so this waits for the newest save and then
        // reports whether it ended without an error.
        state.first { !it.isSaving }
        return state.value.error == null
    }

    fun save() {
        // Nothing is written until a load has succeeded.
        if (!mutableState.value.settingsLoaded) return
        val settings = mutableState.value.settings
        // Example: two quick toggles get revisions 1 and 2. If request 1 has not yet entered the
        // lock, it sees 1 != 2 and returns, so only the second draft is sent.
        val revision = ++saveRevision
        mutableState.update { it.copy(isSaving = true, error = null) }
        viewModelScope.launch {
            saveMutex.withLock {
                try {
                    if (revision != saveRevision) return@withLock
                    val saved = repository.updatePrivacySettings(settings)
                    // A newer request came in while the call was running, so this result must not
                    // overwrite the newer draft.
                    if (revision != saveRevision) return@withLock
                    mutableState.update {
                        it.copy(
                            settings = saved,
                            persistedSettings = saved,
                            savedMessage = "تنظیمات ذخیره شد",
                            error = null
                        )
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation of viewModelScope stops the coroutine instead
                    // of showing up as a save error.
                    throw e
                } catch (throwable: Exception) {
                    if (revision != saveRevision) return@withLock
                    mutableState.update {
                        it.copy(
                            error = throwable.persianUserError("ذخیره‌سازی ناموفق بود")
                        )
                    }
                } finally {
                    // A stale request leaves isSaving set, because the newer request still owns
                    // that flag and will clear it.
                    if (revision == saveRevision) {
                        mutableState.update { it.copy(isSaving = false) }
                    }
                }
            }
        }
    }
}
