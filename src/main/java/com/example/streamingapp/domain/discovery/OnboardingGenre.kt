/*
 * Describes one onboarding genre by id, display title and original title.
 */
package com.example.streamingapp.domain.discovery

data class OnboardingGenre(val id: String, val title: String, val originalTitle: String)
