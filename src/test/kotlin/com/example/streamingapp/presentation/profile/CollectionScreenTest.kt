/*
 * Draws CollectionScreen in a Robolectric ComponentActivity, with native graphics at a fixed
 * phone-sized configuration, and drives it through its semantics tree. An owner ProfileStub
 * creates a public playlist holding one catalog title, and a PublicPlaylistViewModel built for the
 * viewer's token is handed to the screen. The helpers find the Compose root view under the decor
 * view, walk its unmerged semantics nodes, read their texts, click by text, and run the looper
 * while drawing frames; waitFor repeats settle until a condition holds or 15 seconds pass. The
 * sent comment is checked first on the owner's backend store, then in the screen's count text.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.View
import android.view.ViewGroup
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.presentation.details.CollectionScreen
import com.example.streamingapp.presentation.details.PublicPlaylistViewModel
import com.example.streamingapp.presentation.editorial.rememberEditorialRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.profileArea

/** The Collection route's screen drawn for a viewer: the playlist shows, and a comment sent from it reaches the backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class, qualifiers = "w411dp-h891dp-xxhdpi")
class CollectionScreenTest {
    @Test
    fun theScreenShowsAPublicPlaylistAndSendsAComment() {
        val owner = ProfileStub("Owner")
        val viewer = ProfileStub("Viewer")
        val title = owner.backend.store.catalog.titles.first()
        // Creates the public playlist through the owner's repository, adds the first catalog
        // title, and yields the new playlist's id, since also returns the id rather than the add's
        // result.
        val id = runBlocking {
            val movies = NetworkMovieRepository(owner.streaming)
            movies.createPlaylist(UserPlaylistDraft("جمعه‌شب", visibility = "PUBLIC")).also { movies.addToPlaylist(it, title.id) }
        }
        // The viewer's side: a people-discovery API that sends the viewer's token, and a movie
        // repository on the viewer's streaming client.
        val vm = PublicPlaylistViewModel(
            RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(tokenProvider = { viewer.token })),
            NetworkMovieRepository(viewer.streaming),
        )
        // setup() takes the activity to the resumed state; keeping it in shown lets settle draw
        // its view.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also { shown = it }
        activity.setContent {
            // The playlist id and view model come first; the callbacks are left empty, with an
            // empty list, a new EditorialPagination, and an editorial repository whose AuthStore
            // holds the viewer's session.
            CollectionScreen(
                id, vm, {}, {}, { _, _, _ -> }, {}, emptyList(), EditorialPagination(), {}, {}, {},
                rememberEditorialRepository(AuthStore(activity).also { it.setSession(viewer.token, viewer.user.id) }),
            )
        }
        // Waits until some text contains the playlist's name and one node's text is exactly the
        // title's.
        assertTrue(waitFor { texts(activity).any { "جمعه‌شب" in it } && title.title in texts(activity) })

        tap(activity, "نظرها")
        // A node that offers SetText is an editable field; the comment box only shows after the
        // tab is tapped.
        assertTrue(waitFor { nodes(activity).any { it.config.getOrNull(SemanticsActions.SetText) != null } })
        val field = nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Calls the field's SetText action directly, in place of typing.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("دیدنی است"))
        // Lets the new text reach state and recompose before the send button is tapped.
        settle()
        tap(activity, "ارسال")
        // The backend's record is looked up once; waitFor then reads its comments again on each
        // pass.
        val stored = owner.backend.store.profileArea.playlists.single { it.id == id }
        assertTrue(waitFor { stored.comments.isNotEmpty() })
        assertEquals("دیدنی است", stored.comments.single().body)
        // The screen's comment count must update to one after the send.
        assertTrue(waitFor { texts(activity).any { it.endsWith("۱ نظر") } })
    }

    /**
     * Null until the test sets it; settle only runs the looper while it is null.
     */
    private var shown: ComponentActivity? = null
    /**
     * A 1x1 bitmap is enough: drawing onto it only serves to run the frame's measure and layout,
     * and its pixels are never read.
     */
    private val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))

    /** Runs the looper, and draws the Compose view as a frame would: its pending measure and layout (a list's new items) run there. */
    private fun settle(millis: Long = 300) {
        // Each pass advances the main looper by 50 ms, draws one frame and sleeps 50 ms, so the
        // default 300 ms gives about six passes.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            // If no Compose root is found under the decor view, the pass only runs the looper.
            shown?.let { root(it.window.decorView)?.view?.draw(canvas) }
            Thread.sleep(50)
        }
    }

    /**
     * Checks the condition, settles for 100 ms between checks, and returns one last check, so the
     * result is true only if it holds when time runs out or before.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) settle(100)
        return condition()
    }

    /**
     * Depth-first over the view tree; returns the view itself if it is a Compose root, else the
     * first one found among its children.
     */
    private fun root(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Lists the unmerged semantics tree in pre-order, so each child's text and actions are seen on
     * their own node; the !! throws if the activity has no Compose root.
     */
    private fun nodes(activity: ComponentActivity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /**
     * A node can hold several Text entries; all of them are returned, in tree order.
     */
    private fun texts(activity: ComponentActivity): List<String> =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun tap(activity: ComponentActivity, text: String) {
        // Takes the first node in tree order with a text entry equal to the given text; first()
        // throws if there is none.
        var node: SemanticsNode? = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // The text often sits on a child of the clickable node, so the search climbs parents until
        // one has OnClick; reaching the root without one leaves null and the !! below throws.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }
}
