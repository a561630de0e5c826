/*
 * Exercises the editorial loaders through EditorialRepository against a DiscoveryStub: the home
 * layout session, placement browse, the playlist category and list models, the comparison window
 * and saved posts. Each test builds its own repository, with every API taken from the stub and the
 * identity fixed to "sara". Main is Unconfined during each test, and teardown resets it and shuts
 * the stub down.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialFeedPageState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.homeEditorialSections
import com.example.streamingapp.presentation.discovery.DiscoveryStub
import com.example.streamingapp.presentation.discovery.PlaylistBrowseSort
import com.example.streamingapp.presentation.discovery.awaitTrue
import com.example.streamingapp.presentation.discovery.awaitValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.editorial

/** The editorial jobs through the app's own sessions, models and loaders, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class EditorialJobsTest {
    private val stub = DiscoveryStub()

    @Before fun main() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun stop() {
        Dispatchers.resetMain()
        stub.shutdown()
    }

    /**
     * Each API argument is built by stub.api() from the parameter's declared type. authenticated
     * is true, and currentIdentity returns the same key as identityKey.
     */
    private fun repository() = EditorialRepository(
        api = stub.api(),
        identityKey = "sara",
        authenticated = true,
        categoryApi = stub.api(),
        socialApi = stub.api(),
        savedPlaylistApi = stub.api(),
        peopleApi = stub.api(),
        currentIdentity = { "sara" },
    )

    @Test
    fun theHomeLayoutLoadsItsSectionsAndAFailureShowsARetryThatReloads() {
        val repository = repository()
        // Adding the layout path to the stub's unavailable set makes that request fail. The first
        // load must therefore end with an error and no content.
        stub.backend.store.editorial.unavailable += "editorial/layout"
        val session = EditorialLayoutSession(repository.identityKey, "HOME")

        // The wait needs both conditions, an error set and loading ended, so it cannot pass on a
        // state halfway through.
        session.ensureLoaded(repository, 0)
        awaitTrue { session.state.error != null && !session.loading }
        assertNull(session.state.content)

        stub.backend.store.editorial.unavailable.clear()
        // With the failure cleared, an explicit load with first = true acts as the retry.
        // awaitValue returns the layout once loading is done, and the earlier error must then be
        // gone.
        session.load(repository, first = true)
        val layout = awaitValue { session.state.content?.takeIf { !session.loading } }
        assertNull(session.state.error)
        assertTrue(homeEditorialSections(layout).isNotEmpty())
        // Every section of the loaded layout must belong to the HOME surface that the session
        // asked for.
        assertTrue(layout.sections.all { it.surface == "HOME" })
    }

    @Test
    fun aPlacementIsBrowsedAndItsNextPageAppended() = runBlocking {
        val repository = repository()
        val page = mutableStateOf(EditorialFeedPageState())
        val loading = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        val sort = mutableStateOf(PlaylistBrowseSort.LATEST)

        // The first call fills the empty page state with the placement's first page. It must leave
        // hasMore true so that a second page exists.
        loadEditorialBrowse("SLOT", repository, "discover-shorts", loading, page, error, sort)
        assertNull(error.value)
        assertEquals("discover-shorts", page.value.section?.uid)
        val first = page.value.items.map { it.uid }
        assertTrue(first.isNotEmpty() && page.value.hasMore)

        // The same call made again on the filled state is expected to append. The first page's
        // uids must stay as the prefix.
        loadEditorialBrowse("SLOT", repository, "discover-shorts", loading, page, error, sort)
        assertTrue(page.value.items.size > first.size)
        assertEquals(first, page.value.items.take(first.size).map { it.uid })
    }

    @Test
    fun aPlaylistCategoryListsItsPlaylistsAndItsComparisons() {
        val repository = repository()
        val categories = PlaylistCategorySession()
        categories.loadOrderedCategories(repository, force = true)
        // Waits until the category preview has a first entry and the category session has stopped
        // loading.
        val category = awaitValue { repository.categoryPreview.value?.firstOrNull()?.takeIf { !categories.categoryLoading } }

        val list = EditorialPlaylistListModel()
        list.load(repository, category.uid, category = true)
        awaitTrue { !list.loading && list.page.items.isNotEmpty() }
        assertFalse(list.error)
        assertTrue(list.page.items.all { it.kind == "PLAYLIST" })
        assertTrue(list.options.isNotEmpty())

        val searched = list.page.items.first().title
        // Searching for the first item's exact title expects every result's title to contain it.
        list.select(repository, category.uid, true, list.filters.copy(query = searched))
        awaitTrue { !list.loading && list.page.items.isNotEmpty() }
        assertTrue(list.page.items.all { it.title.contains(searched) })

        val comparisons = ComparisonWindowState()
        // The comparison window loads with null and 0 as its other arguments. Every item it
        // returns must be of kind COMPARISON.
        comparisons.ensureLoaded(repository, null, 0)
        awaitTrue { !comparisons.loading && comparisons.items.isNotEmpty() }
        assertTrue(comparisons.items.all { it.kind == "COMPARISON" })
    }

    @Test
    fun savedPostsListWhatWasSavedFromTheSocialFeed() = runBlocking {
        val repository = repository()
        val loading = mutableStateOf(false)
        val message = mutableStateOf<String?>(null)
        val page = mutableIntStateOf(1)
        val contents = mutableStateOf(emptyList<EditorialContent>())
        val hasMore = mutableStateOf(false)

        // The call with false as its first argument is expected to fill the repository's social
        // feed, so that its first post can be saved.
        load(false, repository, false, loading, message, page, contents, hasMore)
        val post = repository.socialFeed.value.items.first()
        repository.engage(post.uid, "SAVE")

        // The call with true must then list exactly the saved post and leave no message.
        load(true, repository, false, loading, message, page, contents, hasMore)
        assertNull(message.value)
        assertEquals(listOf(post.uid), contents.value.map { it.uid })
    }
}
