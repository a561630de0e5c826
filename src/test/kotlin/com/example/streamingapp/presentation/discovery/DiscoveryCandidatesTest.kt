/*
 * Checks that the series catalogue behind a discovery row's see-all leaves out a title the user
 * marked seen. A series from the discovery recommendations is marked seen through the discovery
 * view model, and the store is polled until the flag is written. A catalogue view model built by
 * DiscoveryCatalogVmFactory for series must then list every stub series except that one, with rank
 * as its sort.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel
import com.example.streamingapp.presentation.navigation.DiscoveryCatalogVmFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The discovery candidates route: the catalogue the app builds for a discovery row's "see all". */
@RunWith(RobolectricTestRunner::class)
class DiscoveryCandidatesTest {
    private val stub = DiscoveryStub()

    @Before fun main() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun stop() {
        Dispatchers.resetMain()
        stub.shutdown()
    }

    @Test
    fun theSeriesOfTheDiscoveryPoolLeaveOutWhatWasMarkedSeen() {
        val discovery = stub.viewModel()
        // takeIf yields null while the state is loading, so awaitValue returns the first loaded
        // state.
        val seen = awaitValue { discovery.state.value.takeIf { !it.isLoading } }.feed.discoveryRecommendations
            .first { it.content.contentType.wireValue == "series" }
        discovery.onSeen(seen)
        // The seen flag must reach the server before the catalogue loads; otherwise the catalogue
        // could still include the title.
        awaitTrue { stub.backend.store.interaction(stub.user.id, seen.content.publicContentUid)["seen"] == true }

        val repository = RemoteRecommendationRepository(stub.api<PreparedRecommendationApi>())
        val catalog = DiscoveryCatalogVmFactory("series", repository, "discovery_recommendations")
            .create(HomeSectionCatalogViewModel::class.java)
        // reload starts the load, and data stays null until the items arrive, which awaitValue
        // relies on.
        catalog.reload()
        val items = awaitValue { catalog.state.value.data?.items }
        val series = stub.backend.store.catalog.titles.filter { it.type == "series" }.map { it.id }.toSet()
        assertEquals(series - seen.content.publicContentUid, items.map { it.movie.id }.toSet())
        assertEquals("rank", catalog.state.value.sort)
    }
}
