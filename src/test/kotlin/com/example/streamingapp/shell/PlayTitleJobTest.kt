package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.MainActivity
import com.example.streamingapp.data.media.FakeAndroidKeyStore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Playing a series from its details page: a user the test marks paid passes the app's checks in
 * order and reaches the player on the first episode, with its quality and next episode.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PlayTitleJobTest {
    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    /** Taps the icon button described as [description]. */
    private fun tapIcon(activity: MainActivity, description: String) {
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
                ?: node.children.firstNotNullOfOrNull(::find)
        var node = find(ShellHarness.composeRoot(activity).semanticsOwner.unmergedRootSemanticsNode)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "nothing to tap for $description" }.config[SemanticsActions.OnClick].action!!.invoke()
        ShellHarness.settle(200)
    }

    @Test
    fun aPaidUserStartsWatchingATitleInThePlayer() {
        FakeAndroidKeyStore.install()
        val user = ShellHarness.newUser("Parsa")
        ShellHarness.stub.store.markPaidForTests(user.id)
        ShellHarness.signIn(user)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "House of Seven Doors") })
        ShellHarness.tap(activity, "House of Seven Doors")
        assertTrue(ShellHarness.waitFor(20_000) { ShellHarness.shows(drawn(activity), "شروع تماشا") })
        ShellHarness.tap(activity, "شروع تماشا")
        val reached = ShellHarness.waitFor(20_000) {
            drawn(activity)
            !ShellHarness.shows(activity, "شروع تماشا") && ShellHarness.shows(activity, "سرعت پخش")
        }
        println("PLAYER: " + ShellHarness.screenText(activity))
        assertTrue(reached)
        // The stream itself is refused (its scheme is one of the hidden strings, see README); the
        // next episode opens in the player.
        tapIcon(activity, "قسمت بعد 2")
        val next = ShellHarness.waitFor(20_000) { ShellHarness.shows(drawn(activity), "قسمت بعد 3") }
        assertTrue(next)
    }
}
