/*
 * Governs onboarding picks held as an id set. Toggling is capped at five, and continuing needs
 * three to five picks.
 */
package com.example.streamingapp.domain.discovery

import kotlin.collections.minus
import kotlin.collections.plus

object OnboardingSelectionPolicy {
    const val Minimum = 3
    const val Maximum = 5

    fun toggle(current: Set<String>, id: String): Set<String> = when {
        id in current -> current - id
        // At five picks a new id is ignored, but removing a held id still works.
        current.size >= Maximum -> current
        else -> current + id
    }

    fun canContinue(current: Set<String>): Boolean = current.size in Minimum..Maximum
}
