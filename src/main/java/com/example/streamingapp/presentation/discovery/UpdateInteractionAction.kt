/*
 * Applies a transform to one title's interaction optimistically and persists it through the
 * repository. It then either keeps the returned state or rolls back to the earlier one, and drops
 * any result that arrives after the active identity has changed.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.discovery.DiscoveryEventType
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import kotlinx.coroutines.flow.update

internal class UpdateInteractionAction(
    private val actor: String?,
    private val viewModel: DiscoveryViewModel,
    private val analysisTitleUid: String,
    private val transform: (DiscoveryInteractionState) -> DiscoveryInteractionState,
    private val eventItem: DiscoveryItem?,
    private val after: (DiscoveryInteractionState) -> Unit,
    private val eventType: DiscoveryEventType,
) {
    suspend operator fun invoke() {
        // Only act while the identity that started the update is still the active one.
        if (actor != viewModel.refreshCoordinator?.state?.value?.identityKey) return
        // Kept so the failure path can restore exactly what was shown before the optimistic write.
        val previous = viewModel.interactionFor(analysisTitleUid)
        val next = transform(previous)
        val item = eventItem ?: viewModel.findItem(analysisTitleUid)
        // Without an item there is nothing to send to the repository, so an error is set under the
        // "interactions" key and interactions stay untouched.
        if (item == null) {
            viewModel._state.update {
                it.copy(sectionErrors = it.sectionErrors + ("interactions" to "عنوان برای ثبت تعامل پیدا نشد"))
            }
            return
        }
        // The UI shows the transformed state before the repository answers.
        viewModel._state.update { it.copy(interactions = it.interactions + (analysisTitleUid to next)) }
        val updated = runCatching { viewModel.repository.updateInteraction(item.content, next) }
        updated.onSuccess { state ->
            if (actor == viewModel.refreshCoordinator?.state?.value?.identityKey) {
                // The stored result overwrites the optimistic value, and the after callback and
                // event recording see only this confirmed state.
                viewModel._state.update { it.copy(interactions = it.interactions + (analysisTitleUid to state)) }
                after(state)
                // The coordinator hears of seen changes only for SEEN or UNSEEN events.
                if (eventType == DiscoveryEventType.SEEN || eventType == DiscoveryEventType.UNSEEN) viewModel.refreshCoordinator?.onSeenAnswerChanged(item.content.publicContentUid, state.seen)
                viewModel.record(analysisTitleUid, eventType, state, item)
            }
        }.onFailure { error ->
            if (actor == viewModel.refreshCoordinator?.state?.value?.identityKey) {
                // Rollback puts back the pre-transform state and sets a localized error for the
                // interactions section.
                viewModel._state.update {
                    it.copy(
                        interactions = it.interactions + (analysisTitleUid to previous),
                        sectionErrors = it.sectionErrors + ("interactions" to error.persianUserError("ثبت تعامل ناموفق بود"))
                    )
                }
            }
        }
    }
}
