/*
 * Renders the cinematic-taste destination. It builds a CinematicTasteViewModelFactory, gets the
 * CinematicTasteViewModel from the current ViewModelStoreOwner, and shows CinematicTasteScreen
 * with a back callback that pops the stack. The steps run in a fixed order: optional trace start,
 * the ViewModel lookup in its own replaceable group, the remembered callback in a second group,
 * the screen call, and then the trace end.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.profile.CinematicTasteScreen
import com.example.streamingapp.presentation.profile.CinematicTasteViewModel

internal class CinematicTasteRoute(
    private val navController: NavHostController,
    private val movieRepo: MovieRepository
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        bse: AnimatedContentScope,
        back: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -1250659853, i, -1,
                "com.example.streamingapp.presentation.navigation.StreamingNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StreamingNavHost.kt:1768)"
            )
        }
        // The factory is rebuilt on every composition but is used only while the store owner holds
        // no CinematicTasteViewModel. An existing instance keeps the repository it was created
        // with.
        val factory = CinematicTasteViewModelFactory(movieRepo)
        composer.startReplaceableGroup(1729797275)
        sourceInformation(composer, "CC(viewModel)P(3,2,1)*54@2502L7,64@2877L63:ViewModel.kt#3tja67")
        val current = LocalViewModelStoreOwner.getCurrent(composer, 6)
        // A missing owner throws, so this route must be composed where LocalViewModelStoreOwner is
        // provided.
        if (current == null) {
            throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner".toString())
        }
        val viewModelStoreOwner = current
        val defaultViewModelCreationExtras: CreationExtras =
            if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                (viewModelStoreOwner as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        // With no key, the instance is found by class alone. Repeated compositions under the same
        // store owner get the same CinematicTasteViewModel and keep its state.
        val viewModel = viewModel<CinematicTasteViewModel>(
            CinematicTasteViewModel::class,
            viewModelStoreOwner,
            null,
            factory as ViewModelProvider.Factory?,
            defaultViewModelCreationExtras,
            composer,
            0,
            0
        )
        composer.endReplaceableGroup()
        val cinematicTasteViewModel = viewModel as CinematicTasteViewModel
        composer.startReplaceGroup(1201221606)
        val changedInstance = composer.changedInstance(navController)
        var rememberedValue = composer.rememberedValue()
        // The callback is recreated only on the first composition or when navController is a new
        // instance. Otherwise the stored lambda is returned unchanged, so CinematicTasteScreen
        // gets the same callback each time.
        if (changedInstance || rememberedValue == Composer.Empty) {
            val anonymousClass4 = object : Function0<Unit> {
                override fun invoke() {
                    navController.popBackStack()
                }
            }
            composer.updateRememberedValue(anonymousClass4)
            rememberedValue = anonymousClass4
        }
        val onBack = rememberedValue as Function0<Unit>
        composer.endReplaceGroup()
        CinematicTasteScreen(cinematicTasteViewModel, onBack, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
