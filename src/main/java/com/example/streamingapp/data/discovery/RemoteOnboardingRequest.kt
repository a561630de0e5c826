/*
 * Immutable value bundling onboarding selections with an idempotency key; selectedGroups is null
 * unless supplied.
 */
package com.example.streamingapp.data.discovery

data class RemoteOnboardingRequest(
    val selectedGenreIds: List<String>,
    val selectedTitleIds: List<String>,
    val runtimePreference: String,
    val state: String,
    val idempotencyKey: String,
    val selectedGroups: List<String>? = null,
)
