/*
 * Restores the interaction state saved before a removal. If the same identity is still active
 * after the suspend repository call, it writes that state into the screen state, unhides the
 * title, clears the undo prompt and records the inverse event.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryEventType
import kotlinx.coroutines.flow.update

internal class UndoLastRemovalAction(
    private val actor: String?,
    private val viewModel: DiscoveryViewModel,
    private val pending: PendingRemoval,
) {
    suspend operator fun invoke() {
        // Only act while the identity that started the removal is still the active one.
        if (actor != viewModel.refreshCoordinator?.state?.value?.identityKey) return
        // Prefers the item captured with the removal. If neither it nor a lookup yields one,
        // nothing is restored.
        val item = pending.eventItem ?: viewModel.findItem(pending.analysisTitleUid) ?: return
        val next = viewModel.repository.updateInteraction(item.content, pending.previous)
        if (actor == viewModel.refreshCoordinator?.state?.value?.identityKey) {
            viewModel._state.update {
                it.copy(
                    interactions = it.interactions + (pending.analysisTitleUid to next),
                    hiddenAnalysisTitleUids = it.hiddenAnalysisTitleUids - pending.analysisTitleUid,
                    snackbarMessage = null,
                    canUndo = false
                )
            }
            // Only an UNSEEN inverse changes the seen answer, so only then is the coordinator told
            // the new value.
            if (pending.inverseEvent == DiscoveryEventType.UNSEEN) viewModel.refreshCoordinator?.onSeenAnswerChanged(item.content.publicContentUid, next.seen)
            viewModel.pendingRemoval = null
            viewModel.record(pending.analysisTitleUid, pending.inverseEvent, next, item)
        }
    }
}
