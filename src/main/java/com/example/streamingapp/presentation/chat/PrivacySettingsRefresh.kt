/*
 * Adapts the privacy settings refresh into a Function0 usable as a () -> Unit callback.
 */
package com.example.streamingapp.presentation.chat

/**
 * Calls [PrivacySettingsViewModel.refresh].
 */
internal class PrivacySettingsRefresh(
    private val viewModel: PrivacySettingsViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refresh()
    }
}
