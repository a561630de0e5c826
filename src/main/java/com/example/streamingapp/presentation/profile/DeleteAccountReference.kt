/*
 * Adapts the view model's deleteConfirmedAccount into a plain () -> Unit callback.
 */
package com.example.streamingapp.presentation.profile

internal class DeleteAccountReference(
    private val viewModel: ProfileViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteConfirmedAccount()
    }
}
