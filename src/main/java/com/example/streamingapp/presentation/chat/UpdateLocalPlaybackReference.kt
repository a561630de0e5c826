/*
 * Forwards each reported position in milliseconds and the playing flag, unchanged and in order, to
 * updateLocalPlayback.
 */
package com.example.streamingapp.presentation.chat

private class UpdateLocalPlaybackReference(
    private val viewModel: ChatConversationViewModel
): (Long, Boolean) -> Unit {
    override fun invoke(positionMs: Long, isPlaying: Boolean) {
        viewModel.updateLocalPlayback(positionMs, isPlaying)
    }

}
