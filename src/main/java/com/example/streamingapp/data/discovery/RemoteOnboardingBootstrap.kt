/*
 * Carries onboarding start data: a schema version, genres, candidate titles and an optional
 * existing profile, all held directly as domain types with empty or null defaults.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.OnboardingGenre
import com.example.streamingapp.domain.discovery.OnboardingProfile
import com.example.streamingapp.domain.discovery.OnboardingTitle

data class RemoteOnboardingBootstrap(
    val schemaVersion: String = "",
    val genres: List<OnboardingGenre> = emptyList(),
    val titleCandidates: List<OnboardingTitle> = emptyList(),
    val profile: OnboardingProfile? = null,
)
