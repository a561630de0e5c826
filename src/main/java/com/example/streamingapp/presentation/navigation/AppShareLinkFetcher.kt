/*
 * Wraps UpdateViewModel's share-link fetch as a suspend call that can be invoked directly.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.update.UpdateViewModel

internal class AppShareLinkFetcher(
    private val updateViewModel: UpdateViewModel
) {
    suspend operator fun invoke() = updateViewModel.fetchAppShareLink()
}
