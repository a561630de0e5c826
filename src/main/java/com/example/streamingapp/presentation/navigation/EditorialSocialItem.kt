/*
 * Wraps EditorialSocialGrid as an item that can sit inside a lazy list. Ads are always switched
 * on, and a chosen video id becomes navigation to the editorial shorts route.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.editorial.EditorialSocialGrid

internal class EditorialSocialItem(
    private val repository: EditorialRepository,
    private val navController: NavHostController,
) {
    /**
     * Taking LazyItemScope lets this be called from an item block, as EditorialRoute does; the
     * scope itself goes unused.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EditorialSocialGrid(
            repository = repository,
            showAds = true,
            onOpenVideo = { videoId ->
                navController.navigate(AppRoute.EditorialShorts.create(videoId))
            }
        )
    }
}
