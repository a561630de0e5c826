/*
 * Shows a locked discovery placeholder with a fixed title, and its sign-in action is forwarded
 * unchanged to onSignIn.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LockedTrendsItem(
    onSignIn: () -> Unit,
) {
    LockedDiscoverySection(
        title = "کشف شخصی، پل سلیقه‌ای و پیشنهادهای تازه",
        onSignIn = onSignIn
    )
}
