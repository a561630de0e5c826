/*
 * Renders the clip replay destination from the back stack entry's arguments. It passes the event
 * repository through and pops the back stack when the screen closes.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.presentation.learning.ClipReplayScreen

// Destination content for clip replay; nothing is shown without a movieId argument.
@Composable
internal fun AnimatedContentScope.ClipReplayEntryContent(
    entry: NavBackStackEntry,
    eventRepo: DurableUserEventRepository,
    navController: NavHostController
) {
    // The elvis return leaves the composable before ClipReplayScreen is called when arguments or
    // movieId is null. The fallbacks on startMs and endMs only apply when arguments is null,
    // because Bundle.getLong already returns 0 for an absent key.
    ClipReplayScreen(
        movieId = entry.arguments?.getString("movieId") ?: return,
        startMs = entry.arguments?.getLong("startMs") ?: 0L,
        endMs = entry.arguments?.getLong("endMs") ?: 0L,
        sourceUrl = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8",
        eventRepo = eventRepo,
        onClose = { navController.popBackStack() }
    )
}
