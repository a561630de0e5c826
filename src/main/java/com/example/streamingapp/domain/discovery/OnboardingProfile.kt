/*
 * Wraps an onboarding profile's state as a single plain string value.
 */
package com.example.streamingapp.domain.discovery

data class OnboardingProfile(val state: String)
