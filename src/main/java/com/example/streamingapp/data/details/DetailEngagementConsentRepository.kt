/*
 * Reads and writes the user's detail engagement consent through me/privacy. observeDetailConsent
 * emits the stored consent first and then every value this instance saves; a failed read counts as
 * no consent, so detail engagement is never tracked without one.
 */
package com.example.streamingapp.data.details

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class DetailEngagementConsentRepository(private val api: DetailEngagementPrivacyApi) {
    private val changes = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    suspend fun enabled(): Boolean = api.privacy().detailEngagementConsent

    suspend fun setEnabled(enabled: Boolean) {
        api.update(DetailPrivacyUpdate(DetailPrivacyResponse(detailEngagementConsent = enabled)))
        changes.emit(enabled)
    }

    fun observeDetailConsent(): Flow<Boolean> = flow {
        emit(runCatching { enabled() }.getOrDefault(false))
        emitAll(changes)
    }
}
