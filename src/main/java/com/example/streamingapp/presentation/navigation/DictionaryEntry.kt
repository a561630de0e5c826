/*
 * Shows the dictionary destination and decides whether a clip may be opened from it. The screen's
 * view model comes from a factory over the learning and event repositories. Its clip callback runs
 * openClip, which first calls blockMedia with the shared mandatory update, network access and
 * notice visibility state, and navigates to clip replay only when that call returns false.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.learning.DictionaryScreen
import com.example.streamingapp.presentation.learning.DictionaryViewModel

internal class DictionaryEntry(
    private val mandatoryUpdate: State<UpdateManifest?>,
    private val networkAccess: State<AndroidNetworkAccessPolicy>,
    private val context: Context,
    private val navController: NavHostController,
    private val learningRepo: NetworkLearningRepository,
    private val eventRepo: DurableUserEventRepository,
    private val mandatoryNoticeVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // No key is passed, so within the current store owner this view model is identified by its
        // class alone.
        val vm: DictionaryViewModel = viewModel(
            factory = DictionaryViewModelFactory(learningRepo, eventRepo),
        )
        DictionaryScreen(
            viewModel = vm,
            onOpenClip = { movieId, start, end ->
                openClip(movieId, start, end)
            },
            onBack = { navController.popBackStack() },
        )
    }

    private fun openClip(
        movieId: String,
        startPositionMillis: Long,
        endPositionMillis: Long,
    ) {
        // The State holders themselves are passed rather than their values, so the check works on
        // whatever they hold when the clip is tapped.
        val blocked = blockMedia(
            context = context,
            manifestState = mandatoryUpdate,
            updatePromptState = mandatoryNoticeVisible,
            policyState = networkAccess,
            download = false,
        )
        if (blocked) return
        // The start and end positions in milliseconds go into the replay route unchanged.
        navController.navigate(AppRoute.ClipReplay.create(movieId, startPositionMillis, endPositionMillis))
    }
}
