/*
 * Composes title-page UI in Robolectric activities against the shared stub and inspects what it
 * produces. The texts helper walks the Compose semantics tree to collect every text and content
 * description, and the gallery test polls it while idling the main looper. The share test calls
 * the item's private shareMovie by reflection and reads the chooser intent that Robolectric
 * records as started.
 */
package com.example.streamingapp.presentation.details

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.domain.model.Movie
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The title pages' screens composed in an activity, against the shared stub. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DetailsScreensTest {
    /**
     * A new stub per test gives a new user; shutdown removes only that stub's events file.
     */
    private val stub = DetailsStub()

    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun stop() {
        stub.shutdown()
        Dispatchers.resetMain()
    }

    /**
     * Searches depth-first for the first ViewRootForTest under the activity's decor view and
     * gathers texts from its unmerged semantics tree, so texts merged into a parent are still
     * listed separately. The result is an empty list when no Compose root is attached yet.
     */
    private fun ComponentActivity.texts(): List<String> {
        fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }
        val out = mutableListOf<String>()
        // Text entries and content descriptions are both collected in tree order, each parent
        // before its children.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += it }
            node.children.forEach(::walk)
        }
        root(window.decorView)?.let { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    @Test
    fun theImageGalleryShowsTheTitlesImagesFromTheChosenOne() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ImageGalleryScreen(MovieDetailsViewModel(stub.movies, stub.events), "t-1", 0) {} }
        // Idling the main looper on each poll lets composition and image loading progress; the
        // gallery opened at index 0 must show the position counter 1 / 1.
        val shown = awaitState({ ShadowLooper.idleMainLooper(); activity.texts() }) { "1 / 1" in it }
        // check throws IllegalStateException instead of an assertion error if this label is
        // missing.
        check("بستن" in shown)
    }

    @Test
    fun sharingATitleHandsItsNameToTheSystemChooser() {
        val details = runBlocking { stub.movies.getMovieDetails("t-1") }!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val people = RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(tokenProvider = { stub.token }))
        // The hero's share button runs the item's own shareMovie.
        val item = RichMovieDetailsItemContent(
            details, mutableStateOf(false), details.movie, null, {}, activity, { _, _, _ -> },
            MovieDetailsViewModel(stub.movies, stub.events), "t-1", people, {}, LazyListState(),
            mutableStateOf(emptyList()), mutableStateOf(false), null,
        )
        // shareMovie is private, so it is looked up by its Context and Movie parameter types and
        // made accessible before being invoked on the item.
        RichMovieDetailsItemContent::class.java.getDeclaredMethod("shareMovie", Context::class.java, Movie::class.java)
            .apply { isAccessible = true }.invoke(item, activity, details.movie)
        // Robolectric records a started intent without launching it, and nextStartedActivity hands
        // that intent to the test for inspection.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated, and the suppression covers only this call.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is the title's name alone, as the stub stores it for t-1.
        assertEquals("The Quiet Orchard", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
