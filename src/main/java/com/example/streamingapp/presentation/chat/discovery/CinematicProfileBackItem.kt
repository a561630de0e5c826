package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * List item of the cinematic profile screen holding the back button.
 */
internal fun cinematicProfileBackItem(onBack: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    IconButton(onClick = onBack, content = ComposableSingletonsPeopleDiscoveryScreenKt.backButtonContent)
}
