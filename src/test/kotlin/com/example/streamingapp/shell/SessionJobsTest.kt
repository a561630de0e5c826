package com.example.streamingapp.shell

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.MainActivity
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.presentation.update.UpdateViewModel
import com.example.streamingapp.shell.ShellHarness.labels
import java.util.concurrent.CopyOnWriteArrayList
import com.example.streamingapp.domain.update.UpdateState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import stubs.backend.data

/**
 * The root's session, update and background joins from one signed-in MainActivity start against
 * the stub: the notification permission is asked, an event queued before the start is sent, the
 * access policy's update origin configuration rechecks once, an optional release shows its banner,
 * which "later" hides, a closed mandatory notice comes back on the next handled tap, the signed
 * connection packet is fetched again, and a session the stub ends leads to sign-in.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SessionJobsTest {
    private val stub = ShellHarness.stub
    private val banner = "نسخهٔ جدید ABSOLUTE CINEMA آماده است"
    private val notice = "به‌روزرسانی اجباری"

    /** Draws the window once: Home's lazy rails and the shell around them are laid out in a frame. */
    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    /** A finger's tap on [label] (not its semantics action), so pointer input sees it. */
    private fun touch(activity: MainActivity, label: String) {
        val center = ShellHarness.nodes(activity).first { label in it.labels() }.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to time, MotionEvent.ACTION_UP to time + 50).forEach { (action, at) ->
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, at, action, center.x, center.y, 0))
        }
        ShellHarness.settle(300)
    }

    @Test
    fun aSignedInStartRunsTheRootsSessionAndUpdateJobs() {
        val packets = ShellHarness.stubLogLines("connection-configuration")
        val user = ShellHarness.newUser("Dara")
        ShellHarness.signIn(user)
        // An event the last run could not upload waits in the user's queue.
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            DurableUserEventRepository(app, NetworkModule.createBehaviorEventApi("https://127.0.0.1:1/api/v1/"))
                .track(UserEvent(UserEventType.MOVIE_STARTED, movieId = "queued-before-start"))
        }
        // An optional release, which the check MainActivity starts on resume finds.
        stub.store.release = mapOf("versionCode" to 178, "versionName" to "1.177", "mandatory" to false)
        try {
            // ShellHarness.start's steps, with a watch on the update state before the root starts:
            // the start's checks are silent, a recheck (manual) passes through Checking.
            System.setProperty("robolectric.createActivityContexts", "true")
            val controller = Robolectric.buildActivity(MainActivity::class.java).create()
            val updates = ViewModelProvider(controller.get())[UpdateViewModel::class.java]
            val rechecks = CopyOnWriteArrayList<UpdateState>()
            CoroutineScope(Dispatchers.Unconfined).launch { updates.state.collect { if (it is UpdateState.Checking) rechecks += it } }
            val activity = controller.start().postCreate(null).resume().visible().get()
            // Frames come only as the looper's clock moves: Home's impression trackers ask for one
            // frame after another (as in TopBarJobTest).
            ShadowChoreographer.setPaused(true)
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())
            assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "پروفایل") })
            // The queued event goes out at the start (Home's first tracked event may take it along).
            assertTrue(ShellHarness.waitFor { "queued-before-start" in (stub.store.data.events[user.id] as Any?).toString() })

            // The update origin configuration of the access policy's first read rechecks; the same
            // configuration in a later read does not.
            assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), banner) && rechecks.isNotEmpty() })
            stub.store.publish("private:v1:access-policy", mapOf("event" to "access_policy.changed"), user.id)
            ShellHarness.settle(3_000)
            assertEquals(1, rechecks.size)
            // A finger's tap on a bottom tab reaches it past the banner; the banner opens the update
            // screen, which it does not cover; "later" hides it.
            touch(drawn(activity), "پروفایل")
            assertTrue(ShellHarness.waitFor(5_000) { ShellHarness.shows(drawn(activity), user.phone!!) })
            ShellHarness.tap(activity, "بررسی تغییرات")
            assertTrue(ShellHarness.waitFor(5_000) { ShellHarness.shows(drawn(activity), "دریافت به‌روزرسانی") })
            assertFalse(ShellHarness.shows(activity, banner))
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(ShellHarness.waitFor(5_000) { ShellHarness.shows(drawn(activity), banner) })
            ShellHarness.tap(drawn(activity), "بعداً")
            assertFalse(ShellHarness.shows(drawn(activity), banner))

            // A mandatory release: its notice, closed, comes back on the next tap the content handles.
            stub.store.release = mapOf("versionCode" to 179, "versionName" to "1.178", "mandatory" to true)
            updates.checkManually()
            assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), notice) })
            ShellHarness.tapInWindows("بستن")
            assertTrue(ShellHarness.waitFor(5_000) { !ShellHarness.shows(drawn(activity), notice) })
            touch(activity, "جستجو")
            assertTrue(ShellHarness.waitFor(5_000) { ShellHarness.shows(drawn(activity), notice) })

            // The monitor fetches the signed connection packet again (every 10 s).
            assertTrue(packets.toString(), ShellHarness.waitFor { packets.size >= 2 })

            stub.store.endSessions(user.id)
            assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "نشست شما معتبر نیست") })
            assertTrue(ShellHarness.shows(drawn(activity), "ورود به حساب"))
        } finally {
            stub.store.release = emptyMap()
        }
    }
}
