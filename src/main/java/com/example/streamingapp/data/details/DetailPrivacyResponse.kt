/*
 * Privacy settings read from the API, holding the detail engagement consent flag, which defaults
 * to false.
 */
package com.example.streamingapp.data.details

data class DetailPrivacyResponse(
    val detailEngagementConsent: Boolean = false,
)
