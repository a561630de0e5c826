/*
 * Callback that passes a chat uid to the view model's navigateEpisode each time it is invoked.
 */
package com.example.streamingapp.presentation.chat

private class NavigateEpisodeReference(
    private val viewModel: ChatConversationViewModel
): (String) -> Unit {
    override fun invoke(chatUid: String) {
        viewModel.navigateEpisode(chatUid)
    }

}
