/*
 * Reads the engagement consent flag and stores it in the view model's state.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update

internal suspend fun MovieDetailsViewModel.loadEngagementConsent(
    scope: CoroutineScope,
    consentRepository: DetailEngagementConsentRepository,
) {
    // Any repository failure counts as disabled.
    val enabled = runCatching { consentRepository.enabled() }.getOrDefault(false)
    // Throws if the scope was cancelled during the read, so state stays unchanged.
    scope.ensureActive()
    _state.update { it.copy(detailEngagementConsent = enabled) }
}
