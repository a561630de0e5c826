/*
 * Renders the profile-edit destination. It gets a ProfileEditViewModel from the current
 * ViewModelStoreOwner through ProfileEditViewModelFactory and passes it to ProfileEditScreen with
 * a completion callback. That callback reaches back into the ProfileViewModel held by this route
 * and reloads it before leaving, so the profile data is refreshed after an edit. Trace events
 * bracket the body only while tracing is active.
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
import com.example.streamingapp.presentation.profile.ProfileEditScreen
import com.example.streamingapp.presentation.profile.ProfileEditViewModel
import com.example.streamingapp.presentation.profile.ProfileViewModel

/**
 * profileViewModel is passed in rather than looked up in the store owner, so its load call acts on
 * whatever instance the caller supplied.
 */
internal class ProfileEditRoute(
    private val profileViewModel: ProfileViewModel,
    private val navController: NavHostController,
    private val movieRepo: MovieRepository
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        bse: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -661725326, i, -1,
                "com.example.streamingapp.presentation.navigation.StreamingNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StreamingNavHost.kt:1753)"
            )
        }
        val factory = ProfileEditViewModelFactory(movieRepo)
        composer.startReplaceableGroup(1729797275)
        sourceInformation(composer, "CC(viewModel)P(3,2,1)*54@2502L7,64@2877L63:ViewModel.kt#3tja67")
        val current = LocalViewModelStoreOwner.getCurrent(composer, 6)
        // If no store owner is in scope, composition stops with an IllegalStateException instead
        // of creating an unscoped ViewModel.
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
        // A null key stores the ViewModel under a class-based default key. Within one store owner
        // there is therefore at most one ProfileEditViewModel, and it is reused across
        // recompositions.
        val viewModel = viewModel<ProfileEditViewModel>(
            ProfileEditViewModel::class,
            viewModelStoreOwner,
            null,
            factory as ViewModelProvider.Factory?,
            defaultViewModelCreationExtras,
            composer,
            0,
            0
        )
        composer.endReplaceableGroup()
        val profileEditViewModel = viewModel as ProfileEditViewModel
        composer.startReplaceGroup(1201198786)
        val changedInstance = composer.changedInstance(profileViewModel)
        // The done callback captures both profileViewModel and navController, so it is rebuilt if
        // either instance changes. The non-short-circuit or runs both changedInstance checks every
        // time, so each one compares against its own stored slot.
        val changedInstance2 = changedInstance or composer.changedInstance(navController)
        var rememberedValue = composer.rememberedValue()
        if (changedInstance2 || rememberedValue == Composer.Empty) {
            val anonymousClass4 = object : Function0<Unit> {
                override fun invoke() {
                    // load is requested before the pop, so the refresh has already started when
                    // the previous screen shows again.
                    profileViewModel.load()
                    navController.popBackStack()
                }
            }
            composer.updateRememberedValue(anonymousClass4)
            rememberedValue = anonymousClass4
        }
        val onDone = rememberedValue as Function0<Unit>
        composer.endReplaceGroup()
        ProfileEditScreen(profileEditViewModel, onDone, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
