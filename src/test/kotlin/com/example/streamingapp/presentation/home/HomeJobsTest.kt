/*
 * Checks home's sections, rail paging, hero and refresh, and the see-all catalog's sort, filter
 * and paging, through the app's network classes against the shared stub backend. signedInHome
 * registers and verifies a fresh account so that AuthStore holds a token. It then builds a
 * HomeViewModel on the lazily made recommendation repository and an event repository. Expected
 * lists are computed from the stub's catalog with its sorted helper, so the assertions compare ids
 * and their order. waitFor idles the main looper between polls, so queued main-thread work runs
 * before each check.
 */
package com.example.streamingapp.presentation.home

import android.os.Looper
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.presentation.navigation.HomeSectionCatalogViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

/** Home's sections, rails, hero, "see all" and refresh, through the app's own classes against the stub on stub.port. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * The shared stub keeps its store across tests, so each test registers a new account.
     */
    private val stub = StubBackend.shared
    private val catalog = stub.store.catalog
    private val context = RuntimeEnvironment.getApplication()
    private val authStore = AuthStore(context)
    /**
     * Token and identity key are passed as references to AuthStore, so they are read at call time
     * and see the session registered later.
     */
    private val recommendations by lazy {
        RemoteRecommendationRepository(NetworkModule.createPreparedRecommendationApi(tokenProvider = authStore::getToken), authStore::identityKey)
    }

    private fun signedInHome(): HomeViewModel {
        runBlocking {
            // nextId gives each account an email that is not yet in the shared store.
            val email = "home${stub.store.nextId()}@example.com"
            val repository = NetworkMovieRepository(authStore, context)
            val pending = repository.registerAccount("Home", email, "long-password", null, null)
            // The verification code is the stub's last register code for this email.
            // pending.challengeId must not be null.
            repository.verifyRegistration(email, pending.challengeId!!, stub.store.lastCode(email, "register")!!.code)
        }
        val events = DurableUserEventRepository(context, NetworkModule.createBehaviorEventApi(tokenProvider = authStore::getToken))
        return HomeViewModel(recommendations, events)
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 seconds plus idle time, running queued
     * main-looper work before each check. It returns false when the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(25)
        }
        return false
    }

    /** The sections once the curated and the custom-trend sources have both arrived (each source publishes as it comes). */
    private fun HomeViewModel.loaded() = (state.value as? HomeSectionsState.Success)
        ?.takeIf { s -> !s.isRefreshing && s.sections.any { it.id == "popular" } && s.sections.any { it.customTrendId != null } }

    @Test
    fun sectionsRailsHeroAndRefresh() {
        val home = signedInHome()
        assertTrue(waitFor { home.loaded() != null })
        val popular = home.loaded()!!.sections.single { it.id == "popular" }
        // The popular section's rail starts with the 10 most popular titles, in the stub's order.
        assertEquals(catalog.sorted(catalog.titles, "popular").take(10).map { it.id }, popular.items.map { it.movie.id })

        // Load more of a rail: the rail grows to the whole section and stops at its last page.
        home.loadMoreRail(popular)
        // loadMoreRail is expected to page until the rail holds the whole catalog, ending with
        // page equal to lastPage.
        assertTrue(waitFor { home.railPages.value["popular"]?.loading == false })
        val rail = home.railPages.value.getValue("popular")
        assertEquals(catalog.titles.size, rail.items.size)
        assertEquals(rail.lastPage, rail.page)

        val token = authStore.getToken()
        // The token is read once after sign-in, and both API lambdas capture that value.
        val editorial = EditorialRepository(NetworkModule.createEditorialApi { token }, "home", true, homeHeroApi = NetworkModule.createHomeHeroApi { token }, currentIdentity = { "home" })
        val hero = HomeHeroSession()
        hero.load(editorial, refresh = 0)
        assertTrue(waitFor { !hero.state.loading })
        // The hero is expected to show one slide per featured title.
        assertEquals(catalog.titles.count { it.featured }, hero.state.item!!.slides.size)

        // Refresh drops the rails' pages and loads the sections again.
        home.loadSections(force = true)
        // Checked right after the call, before any waiting: a forced load must clear the rail
        // pages at once.
        assertTrue(home.railPages.value.isEmpty())
        assertTrue(waitFor { home.loaded() != null })
    }

    @Test
    fun seeAllSortsFiltersAndPages() {
        val home = signedInHome()
        assertTrue(waitFor { home.loaded() != null })
        val catalogVm = HomeSectionCatalogViewModelFactory(home, "popular", recommendations).create(HomeSectionCatalogViewModel::class.java)
        // The section catalog starts sorted by newest, and reload fetches the first page.
        assertEquals("newest", catalogVm.state.value.sort)
        catalogVm.reload()
        assertTrue(waitFor { catalogVm.state.value.data != null && !catalogVm.state.value.loading })
        // The whole catalog is expected in newest order.
        assertEquals(catalog.sorted(catalog.titles, "newest").map { it.id }, catalogVm.state.value.data!!.items.map { it.movie.id })

        catalogVm.sort("rating")
        assertTrue(waitFor { catalogVm.state.value.data != null && !catalogVm.state.value.loading })
        assertEquals(catalog.sorted(catalog.titles, "rating").map { it.id }, catalogVm.state.value.data!!.items.map { it.movie.id })

        // Filters are type series and a rating of at least 7.0, still sorted by rating as chosen
        // before.
        catalogVm.applyFilters(HomeSectionFilters(type = "series", minRating = 7.0))
        assertTrue(waitFor { catalogVm.state.value.data != null && !catalogVm.state.value.loading })
        val expected = catalog.sorted(catalog.titles.filter { it.type == "series" && it.imdbRating >= 7.0 }, "rating").map { it.id }
        assertEquals(expected, catalogVm.state.value.data!!.items.map { it.movie.id })

        // On the last page "more" asks for nothing more.
        val data = catalogVm.state.value.data!!
        // The filtered result is expected to be on its last page.
        assertEquals(data.lastPage, data.page)
        catalogVm.more()
        // Identity check: more() must leave the very same data object in place and must not start
        // loading.
        assertTrue(!catalogVm.state.value.loading && catalogVm.state.value.data === data)
    }
}
