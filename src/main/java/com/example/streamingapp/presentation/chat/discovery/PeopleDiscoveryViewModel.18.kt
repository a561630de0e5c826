/*
 * Holds the people-discovery screen state in one StateFlow and runs chat-request and
 * follow-request actions against PeopleDiscoveryRepository in viewModelScope. The chat action
 * marks a user uid as busy, reloads that user's canonical profile and chooses one of four
 * outcomes: open a direct chat, cancel an outgoing request, send a new request, or only refresh
 * the stored profile. It then writes the changed profile back into the compatible-profile map and
 * the selected profile. A finally step always clears the busy mark, so each uid can be acted on
 * again.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {
    /**
     * Single mutable source of UI state; every change goes through update so concurrent coroutines
     * read and modify the latest copy.
     */
    private val mutableState = MutableStateFlow(
        PeopleDiscoveryUiState()
    )
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()

    private fun performProfileChatAction(
        uid: String,
        requireSelection: Boolean
    ) {
        // Ignores the viewer's own uid and any uid that already has an action in flight, so double
        // taps cannot launch two repository calls for one user.
        if (uid == state.value.socialProfile.userUid || uid in state.value.chatRequestBusyUsers) return

        invalidatePendingRelationshipRead(uid)
        mutableState.update { state ->
            state.copy(
                chatRequestBusyUsers = state.chatRequestBusyUsers + uid
            )
        }

        // Every exit from this coroutine, including the early returns, passes through the finally
        // block below, which removes the uid from chatRequestBusyUsers.
        viewModelScope.launch {
            try {
                if (isOwnSocialProfile(uid)) {
                    return@launch
                }
                // Decisions use a freshly loaded profile rather than the copy held in state, so
                // they reflect the server's current request status.
                val profile = repository.getCanonicalProfile(uid)
                var cancelled = false
                // The outer else is reached only without a selection, with status "pending" in any
                // letter case, and with canStartDirectChat false. Example: requireSelection false,
                // status "PENDING", outgoing, no direct chat, so nothing is sent and the profile
                // is only refreshed.
                val openedConversationId = when {
                    requireSelection ||
                        !profile.chatRequestStatus.equals(
                            "pending",
                            ignoreCase = true
                        ) ||
                        profile.canStartDirectChat -> {
                        // This path handles the unselected list action, where direct chat or an
                        // accepted request opens the conversation at once.
                        if (!requireSelection &&
                            (
                                profile.canStartDirectChat ||
                                    profile.chatRequestStatus.equals(
                                        "accepted",
                                        ignoreCase = true
                                    )
                                )
                        ) {
                            repository.openDirectChat(uid)
                        } else if (
                            profile.chatRequestStatus.equals(
                                "pending",
                                ignoreCase = true
                            ) &&
                            profile.chatRequestIsOutgoing
                        ) {
                            // Cancelling is reachable only when requireSelection is true, because
                            // the unselected pending case is diverted to the outer else.
                            repository.cancelChatRequest(uid)
                            cancelled = true
                            null
                        } else if (
                            profile.canStartDirectChat ||
                            profile.chatRequestStatus.equals(
                                "accepted",
                                ignoreCase = true
                            )
                        ) {
                            repository.openDirectChat(uid)
                        } else {
                            // When sending is not allowed, check throws IllegalStateException, and
                            // the generic catch turns it into a user error message.
                            check(profile.canChatRequest) {
                                "این درخواست در حال حاضر قابل ارسال نیست"
                            }
                            repository.sendChatRequest(uid)
                            null
                        }
                    }
                    else -> {
                        // Unlike the later write-back, this step adds the uid to
                        // compatibleProfiles even if the map did not contain it yet.
                        mutableState.update { state ->
                            state.copy(
                                compatibleProfiles = state.compatibleProfiles +
                                    (uid to profile)
                            )
                        }
                        return@launch
                    }
                }
                val afterCancellation: CanonicalSocialProfile? = if (cancelled) {
                    // After a cancel the profile is read again; if that read gives no profile, the
                    // fallback below clears the request fields locally.
                    isolated { repository.getCanonicalProfile(uid) }.getOrNull()
                } else {
                    null
                }
                // Example: openDirectChat returns "c1", so the profile becomes accepted with
                // directConversationId "c1". A plain send leaves it pending and outgoing.
                val updatedProfile = when {
                    openedConversationId != null -> profile.copy(
                        chatRequestStatus = "accepted",
                        canStartDirectChat = true,
                        directConversationId = openedConversationId
                    )
                    cancelled -> afterCancellation ?: profile.copy(
                        chatRequestStatus = null,
                        chatRequestIsIncoming = false,
                        chatRequestIsOutgoing = false
                    )
                    else -> profile.copy(
                        chatRequestStatus = "pending",
                        chatRequestIsIncoming = false,
                        chatRequestIsOutgoing = true
                    )
                }
                mutableState.update { state ->
                    val selected = state.selectedSocialProfile
                    // A selection-bound action only applies while the same profile is still selected.
                    if (requireSelection && selected?.userUid != uid) {
                        state
                    } else {
                        state.copy(
                            compatibleProfiles =
                                if (state.compatibleProfiles.containsKey(uid)) {
                                    // Only entries already in the map are replaced, so an action
                                    // on a selected profile does not add it to the list.
                                    state.compatibleProfiles + (uid to updatedProfile)
                                } else {
                                    state.compatibleProfiles
                                },
                            selectedSocialProfile =
                                if (selected?.userUid == uid) {
                                    updatedProfile
                                } else {
                                    state.selectedSocialProfile
                                },
                            errorMessage = when {
                                cancelled -> "درخواست گفتگو لغو شد"
                                openedConversationId == null ->
                                    "درخواست گفتگو ارسال شد"
                                else -> null
                            },
                            openConversationId = openedConversationId
                        )
                    }
                }
            } catch (throwable: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally and is not shown to the
                // user as a failed request.
                throw throwable
            } catch (throwable: Exception) {
                mutableState.update { state ->
                    if (requireSelection) {
                        if (state.selectedSocialProfile?.userUid == uid) {
                            state.copy(
                                selectedProfileError = throwable.persianUserError(
                                    "درخواست گفتگو ارسال نشد"
                                )
                            )
                        } else {
                            state
                        }
                    } else {
                        state.copy(
                            errorMessage = throwable.persianUserError(
                                "درخواست گفتگو ارسال نشد"
                            )
                        )
                    }
                }
            } finally {
                mutableState.update { state ->
                    state.copy(
                        chatRequestBusyUsers = state.chatRequestBusyUsers - uid
                    )
                }
            }
        }
    }

    fun reviewFollowRequest(
        followUid: String,
        accept: Boolean
    ) {
        // Starts the review in viewModelScope, so the work is cancelled when the ViewModel is
        // cleared. The caller gets no result back.
        viewModelScope.launch {
            reviewFollowRequestInternal(followUid, accept)
        }
    }
}
