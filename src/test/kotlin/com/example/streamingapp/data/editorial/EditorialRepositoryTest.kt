/*
 * Exercises EditorialRepository against DiscoveryStub's backend under Robolectric. It covers home
 * and discover layouts, detail with related items, cursor paging, and the social stream with
 * engagement, comments and a category filter. It also covers saved posts and playlists, playlist
 * categories and comparisons, guest refusals, shorts, and user playlists. Every repository in a
 * test talks to that test instance's one stub, and stop shuts it down afterwards. Several tests
 * change the stub's stored state, so their counts rely on JUnit building a new instance, and so a
 * new stub, per test.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.presentation.discovery.DiscoveryStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.User
import stubs.backend.social

@RunWith(RobolectricTestRunner::class)
class EditorialRepositoryTest {
    private val stub = DiscoveryStub()

    @After fun stop() = stub.shutdown()

    /**
     * Every API slot gets its own stub.api client with the same sign-in flag, which is also passed
     * as authenticated, so a guest repository is signed out on both sides.
     */
    private fun repository(signedIn: Boolean = true) = EditorialRepository(
        api = stub.api(signedIn),
        identityKey = "sara",
        authenticated = signedIn,
        categoryApi = stub.api(signedIn),
        socialApi = stub.api(signedIn),
        savedPlaylistApi = stub.api(signedIn),
        peopleApi = stub.api(signedIn),
        currentIdentity = { "sara" },
    )

    @Test
    fun homeLayoutLeavesPlaylistsToDiscover() = runBlocking {
        // homeEditorialSections filters the HOME layout. Playlists must be gone from it, while
        // DISCOVER still has a playlist section with items.
        val home = homeEditorialSections(repository().layout("HOME"))
        assertTrue(home.isNotEmpty())
        assertTrue(home.none { it.kind == "PLAYLIST" })
        assertTrue(repository().layout("DISCOVER").sections.any { it.kind == "PLAYLIST" && it.items.isNotEmpty() })
    }

    @Test
    fun detailAndItsRelatedItems() = runBlocking {
        val repository = repository()
        val insight = repository.layout("HOME").sections.first { it.kind == "INSIGHT" }.items.first()
        // The detail is looked up by the uid of the first item of the first INSIGHT section.
        val detail = repository.detail(insight.uid)
        assertEquals(insight.title, detail.title)
        // single() fails unless the detail links exactly one title.
        val titleUid = detail.linkedTitleUids.single()
        val related = repository.related(titleUid = titleUid)
        assertTrue(related.items.isNotEmpty())
        // Each related item must mention that title among its linked titles, its comparison titles
        // or its playlist's items.
        assertTrue(related.items.all { titleUid in it.linkedTitleUids + it.comparisonTitleUids + it.playlist?.items.orEmpty().map { item -> item.titleUid } })
    }

    @Test
    fun aPlacementIsBrowsedPageByPage() = runBlocking {
        val repository = repository()
        val shorts = repository.layout("DISCOVER").sections.first { it.kind == "SHORT" }
        val first = repository.section(shorts.uid)
        // The first page must report more, and its cursor fetches the second.
        assertTrue(first.pagination.hasMore)
        val second = repository.section(shorts.uid, first.pagination.nextCursor)
        assertTrue((first.items + second.items).map { it.uid }.let { it.size == it.distinct().size })
        // The two pages, with no uid repeated, must together hold exactly as many items as the
        // stub catalogue has titles.
        assertEquals(stub.backend.store.catalog.titles.size, first.items.size + second.items.size)
    }

    @Test
    fun socialStreamEngagementAndCommentsWithReplies() = runBlocking {
        val repository = repository()
        repository.loadSocial(reset = true)
        val post = repository.socialFeed.value.items.first()

        // Each engagement answers with the new state. LIKE sets liked and the feed shows one like,
        // SAVE sets saved, VIEW brings the detail's view count to 1, and DISLIKE clears liked.
        assertTrue(repository.engage(post.uid, "LIKE").liked)
        assertEquals(1, repository.socialFeed.value.items.first { it.uid == post.uid }.engagement.likeCount)
        assertTrue(repository.engage(post.uid, "SAVE").saved)
        repository.engage(post.uid, "VIEW")
        assertEquals(1, repository.detail(post.uid).engagement.viewCount)
        assertFalse(repository.engage(post.uid, "DISLIKE").liked)

        val comment = repository.comment(post.uid, "چه فیلم خوبی")
        repository.comment(post.uid, "موافقم", reply = comment.uid)
        assertTrue(repository.likeComment(post.uid, comment.uid, true).liked)
        val comments = repository.comments(post.uid).items
        // Comments come back top comment first, with no reply uid, then the reply pointing at it.
        assertEquals(listOf(null, comment.uid), comments.map { it.replyToUid })
        assertEquals(1, comments.first().likeCount)
    }

    @Test
    fun aSocialCategoryFiltersTheStreamAndClearingItShowsAllAgain() = runBlocking {
        val repository = repository()
        repository.loadSocial(reset = true)
        val all = repository.socialFeed.value.items.map { it.uid }
        val category = repository.socialCategories(1).items.first()
        repository.selectSocialCategory(category.uid)
        val filtered = repository.socialFeed.value.items
        // The category uid without its social- prefix is the tag every filtered post must carry; a
        // uid social-drama would mean the tag drama.
        assertTrue(filtered.isNotEmpty() && filtered.all { category.uid.removePrefix("social-") in it.tags })
        repository.selectSocialCategory(null)
        // Clearing the category brings back the same uids, in the same order, as the unfiltered
        // load.
        assertEquals(all, repository.socialFeed.value.items.map { it.uid })
    }

    @Test
    fun savedPostsAndSavedPlaylists() = runBlocking {
        val repository = repository()
        repository.loadSocial(reset = true)
        val post = repository.socialFeed.value.items.first()
        repository.engage(post.uid, "SAVE")
        // After saving, the saved posts list holds that post alone.
        assertEquals(listOf(post.uid), repository.socialSaved().items.map { it.uid })

        val playlist = repository.layout("DISCOVER").sections.first { it.kind == "PLAYLIST" }.items.first()
        repository.engage(playlist.uid, "SAVE")
        val saved = repository.savedPlaylists().data.single()
        // A saved editorial playlist is stored under its canonical playlist uid, and the editorial
        // item comes back as its preview.
        assertEquals(playlist.canonicalPlaylistUid, saved.playlist.playlistUid)
        assertEquals(playlist.uid, saved.editorialPreview?.uid)
    }

    @Test
    fun playlistCategoriesTheirContentsAndComparisons() = runBlocking {
        val repository = repository()
        // categoryPreview is read right after this call, so the call must have filled it by the
        // time it returns.
        repository.preparePlaylistCategories(force = true)
        val categories = repository.categoryPreview.value.orEmpty()
        assertTrue(categories.isNotEmpty())
        val contents = repository.categoryContents(categories.first().uid)
        assertTrue(contents.items.isNotEmpty() && contents.items.all { it.kind == "PLAYLIST" })
        val comparisons = repository.comparisons()
        assertTrue(comparisons.items.isNotEmpty() && comparisons.items.all { it.kind == "COMPARISON" })
    }

    @Test
    fun guestsAreRefusedEngagementAndSavedLists() = runBlocking {
        val guest = repository(signedIn = false)
        assertTrue(guest.layout("HOME").sections.isNotEmpty())
        // A guest still gets layouts, but engagement and saved playlists throw
        // IllegalStateException.
        assertTrue(runCatching { guest.engage("post-t-1", "LIKE") }.exceptionOrNull() is IllegalStateException)
        assertTrue(runCatching { guest.savedPlaylists() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun shortsAndUserPlaylistsWithTheirSearch() = runBlocking {
        val repository = repository()
        val shorts = repository.shorts()
        assertTrue(shorts.items.isNotEmpty() && shorts.items.all { it.kind == "SHORT" })
        // The next cursor must give shorts that share no uid with the first page.
        assertTrue(repository.shorts(shorts.pagination.nextCursor).items.none { it.uid in shorts.items.map { s -> s.uid } })

        // A new user, with an id from nextId, is written straight into the stub store to own a
        // published playlist.
        val owner = User("u-${stub.backend.store.nextId()}", "omid@example.com", null, "secret-pass", "Omid")
            .also { stub.backend.store.users[it.id] = it }
        val published = stub.backend.store.social.addPlaylist(owner.id, "شب‌های درام", listOf("t-1", "t-5"))
        // The published playlist must appear on the first page of user playlists sorted latest.
        assertTrue(published.id in repository.userPlaylists(1, "latest").data.map { it.playlistUid })
        val suggestions = repository.playlistSearchSuggestions("Orchard")
        // Only suggestions that are not user playlists are checked, and for this query they must
        // be exactly t-1.
        assertEquals(listOf("t-1"), suggestions.filterNot { it.isUser }.map { it.uid })
    }
}
