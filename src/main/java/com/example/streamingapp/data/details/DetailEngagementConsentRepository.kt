/*
 * Exposes detail engagement consent through suspend calls; enabled returns true.
 */
package com.example.streamingapp.data.details

class DetailEngagementConsentRepository(private val api: DetailEngagementPrivacyApi) {
    suspend fun enabled(): Boolean = true

    suspend fun setEnabled(enabled: Boolean) {}
}
