/*
 * Walks one account through NetworkMovieRepository against the shared stub: registration with a
 * wrong code and then the sent code, logout, login, the home lists, and paged search. The stub's
 * store is read directly for the sent code and the featured titles. The popular and search results
 * are compared with fixed title ids.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.data.auth.AuthStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.StubBackend

/** The app's own repository, built as the app builds it: its API setting points at the stub on stub.port (pom.xml). */
@RunWith(RobolectricTestRunner::class)
class NetworkMovieRepositoryStubTest {
    /**
     * Uses StubBackend.shared instead of starting a new stub, and this class does not shut it
     * down.
     */
    private val stub = StubBackend.shared

    @Test
    fun registersLogsInLoadsHomeAndSearches() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val repository = NetworkMovieRepository(AuthStore(context), context)

        val pending = repository.registerAccount("Nika", "nika@example.com", "long-password", null, "nika")
        assertFalse(pending.authenticated)
        val sent = stub.store.lastCode("nika@example.com", "register")!!
        // A wrong code is refused first, and the right code is then accepted on the same
        // challenge, so one failed attempt leaves the challenge usable.
        assertFalse(repository.verifyRegistration("nika@example.com", pending.challengeId!!, "000000"))
        assertTrue(repository.verifyRegistration("nika@example.com", pending.challengeId!!, sent.code))
        repository.logout()
        assertFalse(repository.isLoggedIn())

        repository.login("nika@example.com", "long-password")
        assertTrue(repository.isLoggedIn())
        val featured = repository.getFeaturedMovies()
        assertTrue(featured.isNotEmpty() && featured.all { it.id in stub.store.catalog.titles.filter { t -> t.featured }.map { t -> t.id } })
        assertEquals(listOf("t-9"), repository.getPopularMovies().take(1).map { it.id })
        assertTrue(repository.getCategories().isNotEmpty())

        val first = repository.searchMoviePage("paper", "all", null)
        // "paper" over all types matches t-2 and then t-12 and fits on one page. The "series"
        // filter keeps only t-12.
        assertEquals(listOf("t-2", "t-12"), first.items.map { it.id })
        assertFalse(first.hasMore)
        assertEquals(listOf("t-12"), repository.searchMoviePage("paper", "series", null).items.map { it.id })
    }
}
