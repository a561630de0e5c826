/*
 * Carries onboarding start data: genres, candidate titles, and a profile that defaults to null.
 */
package com.example.streamingapp.domain.discovery

data class OnboardingBootstrap(
    val genres: List<OnboardingGenre>,
    val titleCandidates: List<OnboardingTitle>,
    val profile: OnboardingProfile? = null
)
