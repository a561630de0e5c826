/*
 * Wraps viewModel.sendCompatibleChatRequest as a (String) -> Unit, passing the argument through
 * unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

private class SendCompatibleChatRequestRef(
    private val viewModel: PeopleDiscoveryViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.sendCompatibleChatRequest(p1)
}
