/*
 * Shows the user-playlists discovery slot in its locked form, passing its title and sign-in
 * callback to LockedDiscoverySection.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LockedUserPlaylistsSection(onSignIn: () -> Unit) {
    LockedDiscoverySection(
        "پلی‌لیست‌های کاربران",
        onSignIn
    )
}
