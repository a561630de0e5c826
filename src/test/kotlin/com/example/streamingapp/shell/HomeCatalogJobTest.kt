/*
 * Builds HomeViewModel and the see-all catalog view model by hand from the shell's pieces, without
 * MainActivity: an AuthStore, the prepared recommendation API and the durable event repository.
 * The test waits for the "newest" rail and then opens its catalog through the factory. It reloads
 * the catalog, narrows it to series and sorts by rating, checking the stub's items after each
 * step.
 */
package com.example.streamingapp.shell

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel
import com.example.streamingapp.presentation.home.HomeSectionsState
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.navigation.HomeSectionCatalogViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Home's rails and "see all" through the view models the shell builds, against the stub. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeCatalogJobTest {
    @Test
    fun homeLoadsItsRailsAndSeeAllSortsFiltersAndPages() {
        ShellHarness.signIn(ShellHarness.newUser("Dara"))
        val app = RuntimeEnvironment.getApplication()
        val auth = AuthStore(app)
        // `auth::getToken` and `auth::identityKey` are passed as references, so each call reads
        // the current sign-in.
        val recommendations = RemoteRecommendationRepository(NetworkModule.createPreparedRecommendationApi(tokenProvider = auth::getToken), auth::identityKey)
        val home = HomeViewModel(recommendations, DurableUserEventRepository(app, NetworkModule.createBehaviorEventApi(tokenProvider = auth::getToken)))
        // Each source publishes its snapshot as it arrives, so Success may come before the curated "newest" rail.
        fun newest() = (home.state.value as? HomeSectionsState.Success)?.sections?.firstOrNull { it.id == "newest" }
        // The state fills asynchronously, so the test polls until the "newest" section is present.
        assertTrue(ShellHarness.waitFor { newest() != null })
        val newest = newest()!!
        // The rail holds 10 items, while the full catalog below reaches 12.
        assertEquals(10, newest.items.size)

        // The factory is called directly, so the view model has no lifecycle owner and lives only
        // for this test.
        val catalog = HomeSectionCatalogViewModelFactory(home, "newest", recommendations).create(HomeSectionCatalogViewModel::class.java)
        catalog.reload()
        assertTrue(ShellHarness.waitFor { catalog.state.value.data?.items?.size == 12 })
        catalog.applyFilters(HomeSectionFilters(type = "series"))
        // Ids are compared as a set, so the order of the filtered page doesn't matter.
        assertTrue(ShellHarness.waitFor { catalog.state.value.data?.items?.map { it.movie.id }?.toSet() == setOf("t-9", "t-10", "t-11", "t-12") })
        catalog.sort("rating")
        // All three conditions are required, so the ratings below come from the finished sorted
        // page and not from a stale one.
        assertTrue(ShellHarness.waitFor { catalog.state.value.sort == "rating" && catalog.state.value.data != null && !catalog.state.value.loading })
        val ratings = catalog.state.value.data!!.items.map { it.movie.imdbRating }
        // Equal to its own descending sort means highest rating first, with ties allowed.
        assertEquals(ratings.sortedDescending(), ratings)
    }
}
