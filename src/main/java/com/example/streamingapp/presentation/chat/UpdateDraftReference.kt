/*
 * Passes each edited draft text straight to the view model's updateDraft.
 */
package com.example.streamingapp.presentation.chat

private class UpdateDraftReference(
    private val viewModel: ChatConversationViewModel,
) : (String) -> Unit {
    override fun invoke(draft: String) {
        viewModel.updateDraft(draft)
    }

}
