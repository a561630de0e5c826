/*
 * Renders the social-review destination. It reads the reviewUid argument from the back-stack
 * entry, gets a SocialReviewViewModel scoped to that uid from the current ViewModelStoreOwner, and
 * hands it to SocialReviewScreen with two navigation callbacks. The callbacks are remembered in
 * the composer, so they are rebuilt only on the first composition or when a different
 * NavHostController instance arrives. Trace events bracket the whole body and are sent only while
 * a trace is running.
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
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.SocialReviewScreen
import com.example.streamingapp.presentation.chat.discovery.SocialReviewViewModel

/** Destination for a single social review, keyed by its reviewUid argument. */
internal class SocialReviewRoute(
    private val navController: NavHostController,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        bse: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        // The trace start and trace end use the same check, so an idle tracer costs nothing and no
        // unmatched end is sent.
        if (isTraceInProgress()) {
            traceEventStart(
                -72790799, i, -1,
                "com.example.streamingapp.presentation.navigation.StreamingNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StreamingNavHost.kt:1736)"
            )
        }
        // If the entry carries no reviewUid argument, the screen is skipped and this destination
        // draws nothing.
        val uid = entry.arguments?.getString("reviewUid")
        if (uid != null) {
            val reviewUid = uid as String
            // Keying the ViewModel by uid gives each review its own instance in the same store
            // owner. For uid "r42" the key is "social_review_r42", so opening a second review
            // never reuses the first one's state.
            val key1 = "social_review_" + reviewUid
            // A new factory is built on every composition, but viewModel calls it only when
            // nothing is stored under key1 yet.
            val factory = SocialReviewViewModelFactory(peopleDiscoveryRepo)
            composer.startReplaceableGroup(1729797275)
            sourceInformation(composer, "CC(viewModel)P(3,2,1)*54@2502L7,64@2877L63:ViewModel.kt#3tja67")
            val current = LocalViewModelStoreOwner.getCurrent(composer, 6)
            // Composing this route with no ViewModelStoreOwner in scope fails with an
            // IllegalStateException instead of producing an unscoped ViewModel.
            if (current == null) {
                throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner".toString())
            }
            val viewModelStoreOwner = current
            // Owners that provide default extras pass them on to the creation call; any other
            // owner gets empty extras.
            val defaultViewModelCreationExtras: CreationExtras =
                if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                    (viewModelStoreOwner as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
            val viewModel = viewModel<SocialReviewViewModel>(
                SocialReviewViewModel::class,
                viewModelStoreOwner,
                key1,
                factory as ViewModelProvider.Factory?,
                defaultViewModelCreationExtras,
                composer,
                0,
                0
            )
            composer.endReplaceableGroup()
            val viewModel2 = viewModel as SocialReviewViewModel
            composer.startReplaceGroup(1201175270)
            val changedInstance = composer.changedInstance(navController)
            var rememberedValue = composer.rememberedValue()
            // The callback is recreated only on the first pass, when the slot holds
            // Composer.Empty, or when navController is a different instance. Otherwise the stored
            // lambda is reused, which keeps SocialReviewScreen's parameter stable across
            // recompositions.
            if (changedInstance || rememberedValue == Composer.Empty) {
                val anonymousClass5 = object : Function1<String, Unit> {
                    override fun invoke(openUid: String) {
                        // Opening a profile pushes the CinematicProfile destination, built from
                        // the tapped uid, on top of this review.
                        navController.navigate(AppRoute.CinematicProfile.create(openUid))
                    }
                }
                composer.updateRememberedValue(anonymousClass5)
                rememberedValue = anonymousClass5
            }
            val onOpenProfile = rememberedValue as Function1<String?, Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(1201178406)
            val changedInstance2 = composer.changedInstance(navController)
            var rememberedValue2 = composer.rememberedValue()
            if (changedInstance2 || rememberedValue2 == Composer.Empty) {
                val anonymousClass6 = object : Function0<Unit> {
                    override fun invoke() {
                        // Back removes the current top entry from the stack.
                        navController.popBackStack()
                    }
                }
                composer.updateRememberedValue(anonymousClass6)
                rememberedValue2 = anonymousClass6
            }
            val onBack = rememberedValue2 as Function0<Unit>
            composer.endReplaceGroup()
            SocialReviewScreen(
                reviewUid,
                viewModel2,
                onOpenProfile,
                onBack,
                composer,
                0
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
