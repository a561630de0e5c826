/*
 * Holds the UI state of one chat conversation, identified by chatPublicUid, in a single StateFlow
 * that every action rewrites with copy. Actions read the current state first to decide what to do,
 * then call ChatRepository or PeopleDiscoveryRepository in viewModelScope. On success they merge
 * the result back into state; failures become a user-visible playbackActionMessage. Info tab
 * choice depends on whether the loaded summary is a group chat.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatConversationViewModel(
    private val chatPublicUid: String,
    private val repository: ChatRepository,
    private val peopleRepository: PeopleDiscoveryRepository?,
) : ViewModel() {
  private val mutableState = MutableStateFlow(ChatConversationUiState())
  val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()
  private var peerInfoJob: Job? = null
  /**
   * Bumped together with cancelling peerInfoJob whenever block status changes, so the peer data
   * loaded before the change is discarded.
   */
  private var peerInfoRevision: Long = 0L
  /**
   * Serializes closePlayback. The isClosed check and the state update happen under one lock, so a
   * second tap waits and then sees the closed state instead of calling the repository again.
   */
  private val playbackMutationMutex = Mutex()

  fun selectInfoTab(tab: ChatInfoTab) {
    val isGroup = mutableState.value.details?.summary?.type == ChatType.GROUP
    // Direct chats have no members tab; group chats have no home or activity tab.
    val targetTab = when {
      // For example, MEMBERS requested in a direct chat becomes HOME, and HOME requested in a
      // group becomes TO_WATCH; while details are still null, isGroup is false.
      tab == ChatInfoTab.MEMBERS && !isGroup -> ChatInfoTab.HOME
      isGroup && tab in setOf(ChatInfoTab.HOME, ChatInfoTab.ACTIVITY) -> ChatInfoTab.TO_WATCH
      else -> tab
    }
    mutableState.update { it.copy(infoTab = targetTab) }
    // Member actions are refreshed only when the members tab actually ends up selected, not merely
    // requested.
    if (targetTab == ChatInfoTab.MEMBERS) refreshMemberActions()
  }

  fun openProfileImage() = mutableState.update { it.copy(isProfileImageOpen = true) }
  fun closeProfileImage() = mutableState.update { it.copy(isProfileImageOpen = false) }

  fun togglePeerFollow() {
    // Does nothing when there is no people repository or no peer profile has been loaded yet.
    val repo = peopleRepository ?: return
    val peer = mutableState.value.peerProfile ?: return
    viewModelScope.launch { togglePeerFollowAction(peer, repo) }
  }

  fun toggleMute() {
    val currentSummary = mutableState.value.details?.summary ?: return
    // The new mute value is the negation of the summary as seen at call time.
    updateDetails { repository.setChatMuted(chatPublicUid, !currentSummary.isMuted) }
  }

  fun toggleBlock() {
    val details = mutableState.value.details ?: return
    val shouldBlock = !details.blocked
    viewModelScope.launch {
      runCatching { repository.setChatBlocked(chatPublicUid, shouldBlock) }
          .onSuccess {
            // Blocking or unblocking invalidates the peer profile, followers and following lists,
            // so they are cleared and any in-flight peer load is stopped.
            peerInfoRevision += 1L
            peerInfoJob?.cancel()
            mutableState.update {
              it.copy(
                  details = it.details?.copy(blocked = shouldBlock),
                  playbackActionMessage = null,
                  peerProfile = null,
                  followers = emptyList(),
                  following = emptyList(),
                  mutualFollowers = emptyList(),
                  peerProfileLoading = false,
              )
            }
            // After unblocking, the peer's profile is loaded again if the info page is open.
            if (!shouldBlock && mutableState.value.currentPage == ChatConversationPage.INFO) loadPeerProfile() }
          .onFailure { _ -> mutableState.update { it.copy(playbackActionMessage = "تغییر وضعیت مسدودسازی انجام نشد؛ دوباره تلاش کنید") } }
    }
  }

  fun closePlayback(onSuccess: () -> Unit = {}) {
    viewModelScope.launch {
      val mutationLock = playbackMutationMutex
      mutationLock.withLock {
        // These early returns leave the launch block; withLock still releases the mutex.
        val details = mutableState.value.details ?: return@launch
        val state = details.playbackState ?: return@launch
        if (state.isClosed) return@launch
        if (!state.canStopSharedPlayback) {
          reportInfo("شما اجازهٔ متوقف\u200cکردن این پخش را ندارید.")
          return@launch
        }
        runCatching { repository.closeChatPlayback(chatPublicUid) }
            .onSuccess { closedDetails ->
              mutableState.update {
                // The repository result is merged with the details currently in state before it
                // replaces them.
                val preserved = withRetainedMessageHistory(closedDetails, it.details)
                it.copy(details = preserved, playbackActionMessage = null)
              }
              // Runs only after state holds the closed playback, and while the lock is still held.
              onSuccess()
            }
            .onFailure { reportInfo(chatPlaybackErrorMessage(it)) }
      }
    }
  }

}
