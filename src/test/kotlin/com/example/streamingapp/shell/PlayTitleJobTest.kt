package com.example.streamingapp.shell

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsNode
import com.example.streamingapp.MainActivity
import com.example.streamingapp.data.media.FakeAndroidKeyStore
import com.example.streamingapp.shell.ShellHarness.labels
import com.example.streamingapp.shell.ShellHarness.tapInWindows
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Playing a series from its details page: a user the test marks paid passes the app's checks in
 * order and reaches the player on the first episode, with its quality; the episode's learning
 * subtitles are shown, a tapped word is saved to the dictionary, and the next episode opens.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PlayTitleJobTest {
    /** The nodes of every window (the activity, the subtitle sheet, the word dialog). */
    private fun nodes(): List<SemanticsNode> = ShellHarness.windowNodes()

    private fun shows(label: String) = nodes().any { label in it.labels() }

    /** Touches the middle of [node] (a text that takes taps by position, not a click action). */
    private fun touch(activity: MainActivity, node: SemanticsNode) {
        val x = node.boundsInWindow.center.x
        val y = node.boundsInWindow.center.y
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to down, MotionEvent.ACTION_UP to down + 50).forEach { (action, time) ->
            MotionEvent.obtain(down, time, action, x, y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
        }
        ShellHarness.settle(300)
    }

    @Test
    fun aPaidUserStartsWatchingATitleInThePlayer() {
        FakeAndroidKeyStore.install()
        val user = ShellHarness.newUser("Parsa")
        ShellHarness.stub.store.markPaidForTests(user.id)
        ShellHarness.signIn(user)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows("House of Seven Doors") })
        tapInWindows("House of Seven Doors")
        assertTrue(ShellHarness.waitFor(20_000) { shows("شروع تماشا") })
        tapInWindows("شروع تماشا")
        assertTrue(ShellHarness.waitFor(20_000) { !shows("شروع تماشا") && shows("سرعت پخش") && shows("Auto • 480p") })

        // The stream itself is refused (its scheme is one of the hidden strings, see README); the
        // learning subtitles of the episode are offered, and a tapped word goes to the dictionary.
        tapInWindows("زیرنویس")
        assertTrue(ShellHarness.waitFor(10_000) { shows("آموزشی · یادگیری") })
        tapInWindows("آموزشی · یادگیری")
        // The first cue is the episode's title; its middle word is "Seven".
        assertTrue(ShellHarness.waitFor(10_000) { nodes().count { "House of Seven Doors" in it.labels() } == 2 })
        touch(activity, nodes().filter { "House of Seven Doors" in it.labels() }.maxBy { it.boundsInWindow.top })
        assertTrue(ShellHarness.waitFor(10_000) { shows("ذخیره در واژه‌نامه") })
        tapInWindows("ذخیره در واژه‌نامه")
        val token = ShellHarness.stub.store.newSession(user)
        fun dictionary() = OkHttpClient().newCall(
            Request.Builder().url(ShellHarness.stub.baseUrl + "learning/dictionary").header("Authorization", "Bearer $token").build(),
        ).execute().use { it.body!!.string() }
        assertTrue(ShellHarness.waitFor(10_000) { "\"Seven\"" in dictionary() })

        tapInWindows("قسمت بعد 2")
        assertTrue(ShellHarness.waitFor(20_000) { shows("قسمت بعد 3") && shows("قسمت قبل 1") })
    }
}
