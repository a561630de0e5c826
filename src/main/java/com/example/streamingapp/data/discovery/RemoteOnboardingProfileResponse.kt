/*
 * Wraps an optional onboarding profile, null unless one is supplied.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.OnboardingProfile

data class RemoteOnboardingProfileResponse(
    val profile: OnboardingProfile? = null,
)
