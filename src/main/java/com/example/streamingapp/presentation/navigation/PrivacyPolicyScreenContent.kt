/*
 * Shows the privacy policy destination: when invoked as navigation content, it ignores the scope,
 * back-stack entry and change flags, and calls PrivacyPolicyScreen with the profile view model it
 * was built with.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry

import com.example.streamingapp.presentation.profile.PrivacyPolicyScreenKt
import com.example.streamingapp.presentation.profile.ProfileViewModel

internal class PrivacyPolicyScreenContent(
    private val profileViewModel: ProfileViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        // No remembered slots or groups are opened here, so this content holds no composition
        // state of its own.
        PrivacyPolicyScreenKt.PrivacyPolicyScreen(profileViewModel, composer, 0)
    }
}
