/*
 * Closes a SocialIdentityAccess when the Compose effect holding it is disposed, by calling its
 * dismiss method.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.DisposableEffectResult
import com.example.streamingapp.presentation.profile.SocialIdentityAccess

private class SocialIdentityDisposable(
    private val socialIdentityAccess: SocialIdentityAccess,
) : DisposableEffectResult {
    override fun dispose() {
        socialIdentityAccess.dismiss()
    }
}
