/*
 * Checks the onboarding pick rules through toggle and canContinue: picks stop growing at five,
 * continuing needs at least three, and toggling a pick already held removes it.
 */
package com.example.streamingapp.domain.discovery

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OnboardingSelectionPolicyTest {
    @Test
    fun picksAreCappedAtFiveAndContinuingNeedsThree() {
        var picks = emptySet<String>()
        listOf("a", "b").forEach { picks = OnboardingSelectionPolicy.toggle(picks, it) }
        assertFalse(OnboardingSelectionPolicy.canContinue(picks))
        listOf("c", "d", "e", "f").forEach { picks = OnboardingSelectionPolicy.toggle(picks, it) }
        // Of the four toggled after a and b, only c, d and e fit, so f is dropped at the cap.
        assertEquals(setOf("a", "b", "c", "d", "e"), picks)
        assertTrue(OnboardingSelectionPolicy.canContinue(picks))
        picks = OnboardingSelectionPolicy.toggle(picks, "a")
        assertEquals(4, picks.size)
    }
}
