/*
 * Drives the blog tab, the social stream, the social grid and the editorial detail route as
 * Compose content in Robolectric activities. Users are signed in through ShellHarness against its
 * stub backend. The UI is found through the unmerged semantics tree: root finds the Compose view
 * root under the decor view, nodes flattens that tree, and texts reads a node's text. Clicks climb
 * from a found node to the nearest ancestor with an OnClick action. Effects are checked in the
 * stub's store (likes, views, comments, follows) or in the repository's social feed, polling with
 * ShellHarness.waitFor.
 */
package com.example.streamingapp.presentation.editorial

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.presentation.screens.BlogScreen
import androidx.compose.runtime.CompositionLocalProvider
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.data.auth.AuthStore
import androidx.compose.ui.platform.LocalContext
import stubs.backend.editorial
import stubs.backend.social
import com.example.streamingapp.shell.ShellHarness
import com.example.streamingapp.shell.ShellTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.streamingapp.presentation.navigation.AppRoute
import com.example.streamingapp.presentation.navigation.EditorialDetailDestination

/** The blog tab and the social stream through the app's own editorial repository and API setting, against the stub backend. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class EditorialScreensJobTest {
    /**
     * Depth-first search of the view hierarchy. It returns the first view that is a
     * ViewRootForTest, or null when there is none.
     */
    private fun root(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    /**
     * Pre-order walk: each node is added before its children, so parents come before descendants
     * in the list.
     */
    private fun nodes(activity: ComponentActivity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        // The !! fails the test when no Compose root exists yet.
        walk(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /**
     * A node with no Text property gives an empty list.
     */
    private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    @Test
    fun theBlogListsTheEditorialArticlesAndOpensTheTitleOfOne() {
        ShellHarness.signIn(ShellHarness.newUser())
        val opened = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { BlogScreen(onDetails = { opened += it }) }

        val catalog = ShellHarness.stub.store.catalog
        // The most popular featured title is the one whose article heading is expected. The
        // heading uses its Persian title, or its title when the Persian title is null.
        val insight = catalog.sorted(catalog.titles, "popular").first { it.featured }
        val heading = "نگاهی به ${insight.persianTitle ?: insight.title}"
        assertTrue(ShellHarness.waitFor { nodes(activity).any { heading in texts(it) } })

        // The text node may not carry the click action, so the walk climbs to the nearest
        // clickable ancestor. Invoking that action must report exactly this title's id to
        // onDetails.
        var node: SemanticsNode? = nodes(activity).first { heading in texts(it) }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShellHarness.settle(200)
        assertEquals(listOf(insight.id), opened)
    }

    @Test
    fun theSocialStreamShowsTheFeedAndALikeAndTheViewReachTheBackend() {
        val user = ShellHarness.newUser()
        ShellHarness.signIn(user)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val repository = rememberEditorialRepository(AuthStore(LocalContext.current.applicationContext))
            // The second argument is empty here; the comment-sheet test passes a post uid in that
            // place.
            EditorialSocialStreamScreen(repository, "", onBack = {}, onTitle = {}, onPlaylist = {}, onContent = {}, onSignIn = {})
        }
        // Finds the first node whose content description contains the like label. It is evaluated
        // anew on each call, so it always sees the current tree.
        fun like() = nodes(activity).firstOrNull { "پسندیدن" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        assertTrue(ShellHarness.waitFor { like() != null })

        var node = like()
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        // Checked in the stub store: some entry's liker set must hold this user's id.
        assertTrue(ShellHarness.waitFor { ShellHarness.stub.store.editorial.likes.values.any { user.id in it } })
        // The page shown long enough records a view.
        assertTrue(ShellHarness.waitFor { ShellHarness.stub.store.editorial.views.isNotEmpty() })
    }

    @Test
    fun theFullSocialFeedAppendsItsNextPageOnLoadMore() {
        ShellHarness.signIn(ShellHarness.newUser())
        lateinit var repository: EditorialRepository
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            repository = rememberEditorialRepository(AuthStore(LocalContext.current.applicationContext))
            // The grid reads LocalChatAccessPolicy; here the policy is provided with
            // postsReelsEnabled = true.
            CompositionLocalProvider(LocalChatAccessPolicy provides ChatAccessPolicy(postsReelsEnabled = true)) {
                EditorialSocialGrid(repository, onOpen = {})
            }
        }
        fun more() = nodes(activity).firstOrNull { "بارگذاری بیشتر" in texts(it) }
        // The first page is in and the button enabled again.
        assertTrue(ShellHarness.waitFor {
            // The Disabled check is made on the button text's parent. A missing node or parent
            // gives null, which is not false, so the wait continues until the button exists and is
            // enabled.
            repository.socialFeed.value.items.isNotEmpty() && more()?.parent?.config?.contains(SemanticsProperties.Disabled) == false
        })
        val first = repository.socialFeed.value.items.map { it.uid }
        click(more())
        assertTrue(ShellHarness.waitFor { repository.socialFeed.value.items.size > first.size })
        // The first page's uids must stay as the prefix, so load more appends and does not
        // replace.
        assertEquals(first, repository.socialFeed.value.items.take(first.size).map { it.uid })
    }

    /** The nodes of every window: a modal bottom sheet is a window of its own. */
    private fun allNodes(): List<SemanticsNode> = ShellHarness.windowNodes()

    /**
     * Climbs from the node to the nearest ancestor with OnClick and invokes it. A null node, or no
     * clickable ancestor, fails on the !!.
     */
    private fun click(node: SemanticsNode?) {
        var target = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPostsCommentIsLikedAndItsLikerFollowedFromTheStreamSheets() {
        val user = ShellHarness.newUser()
        val other = ShellHarness.newUser("Nima")
        ShellHarness.signIn(user)
        val store = ShellHarness.stub.store
        val uid = "post-t-1"
        // Seeds the store before the UI starts: the other user likes post-t-1 and writes two
        // comments, each with an empty concurrent liker set. The post then shows 2 comments and 1
        // like.
        store.editorial.likes.getOrPut(uid) { java.util.concurrent.ConcurrentHashMap.newKeySet() }.add(other.id)
        listOf("اولین نظر", "دومین نظر").forEach { body ->
            store.editorial.comments.getOrPut(uid) { java.util.concurrent.CopyOnWriteArrayList() } += mutableMapOf<String, Any?>(
                "uid" to "comment-${store.nextId()}", "body" to body, "replyToUid" to null, "createdAt" to java.time.Instant.now().toString(),
                "authorId" to other.id, "likers" to java.util.concurrent.ConcurrentHashMap.newKeySet<String>())
        }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val authStore = AuthStore(LocalContext.current.applicationContext)
            val repository = rememberEditorialRepository(authStore)
            val people = androidx.compose.runtime.remember {
                com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository(
                    com.example.streamingapp.data.remote.NetworkModule.createPeopleDiscoveryApi(tokenProvider = authStore::getToken))
            }
            // The post uid is passed here, together with a people repository whose API reads the
            // same AuthStore token.
            EditorialSocialStreamScreen(repository, uid, onBack = {}, onTitle = {}, onPlaylist = {}, onContent = {}, onSignIn = {}, people = people)
        }
        fun withText(text: String) = allNodes().firstOrNull { text in texts(it) }
        // The comment count opens the comments sheet; liking the first comment reaches the backend.
        assertTrue(ShellHarness.waitFor { withText("2") != null })
        // The two seeded comments make the comment count read 2, and clicking that count opens the
        // comments sheet.
        click(withText("2"))
        assertTrue(ShellHarness.waitFor { withText("اولین نظر") != null })
        val sheet = allNodes()
        // Starting from the first comment's text in the node list, the first clickable node after
        // it is taken as that comment's like control.
        click(sheet.drop(sheet.indexOfFirst { "اولین نظر" in texts(it) }).first { it.config.getOrNull(SemanticsActions.OnClick) != null })
        // The first seeded comment's liker set must gain this user's id.
        assertTrue(ShellHarness.waitFor { store.editorial.comments.getValue(uid).first()["likers"].let { user.id in (it as Set<*>) } })
        // The like count opens the likers; following the liker reaches the backend.
        click(withText("1"))
        // Only the other user liked the post, so the like count reads 1, and its sheet lists that
        // liker with a follow control.
        assertTrue(ShellHarness.waitFor { withText("دنبال کردن") != null })
        click(withText("دنبال کردن"))
        // The follow must reach the store as a follow from this user to the other user.
        assertTrue(ShellHarness.waitFor { store.social.follows.any { it.followerId == user.id && it.followeeId == other.id } })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theEditorialDetailRouteShowsTheArticleAndItsRelatedTitle() {
        ShellHarness.signIn(ShellHarness.newUser())
        val catalog = ShellHarness.stub.store.catalog
        val insight = catalog.sorted(catalog.titles, "popular").first { it.featured }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        lateinit var nav: NavHostController
        activity.setContent {
            val repository = rememberEditorialRepository(AuthStore(LocalContext.current.applicationContext))
            nav = rememberNavController()
            // An empty start destination lets the test navigate to the editorial detail route
            // afterwards.
            NavHost(nav, startDestination = "start") {
                composable("start") {}
                composable(AppRoute.EditorialDetail.route) { EditorialDetailDestination(repository, nav)(this, it) }
            }
        }
        ShellHarness.settle(200)
        // The detail route's argument is the featured title's id with the insight- prefix.
        nav.navigate(AppRoute.EditorialDetail.create("insight-${insight.id}"))
        // Lazy list items are measured in a frame's layout pass: each wait draws the view as a frame would.
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
        // Matching is by substring of any text on a node, so text surrounding the wanted string
        // still counts.
        fun shown(text: String) = ShellHarness.waitFor {
            root(activity.window.decorView)!!.view.draw(canvas)
            nodes(activity).any { node -> texts(node).any { text in it } }
        }
        // The first two strings are fixed headings on the article page; the third is the related
        // title's name, Persian if present.
        assertTrue(shown("چرا دیدنی است"))
        assertTrue(shown("عنوان\u200cهای مرتبط"))
        assertTrue(shown(insight.persianTitle ?: insight.title))
    }
}
