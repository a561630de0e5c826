package com.example.streamingapp.shell

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.MainActivity
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * An unpaid user with discovery off (the app has no server setting for it, so the test turns the
 * shared config's switch off): the bottom tabs follow it with a Blog tab, whose post opens its
 * title, and the title page's purchase card opens the plans; a chat link leads to the Chats hub;
 * paired watch, asked for before a plan, opens once the member may stream.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UnpaidMemberJobTest {
    private val destination = DiscoveryFeatureConfig::class.java.getDeclaredField("destinationEnabled").apply { isAccessible = true }

    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @After fun discoveryOn() = destination.setBoolean(DiscoveryFeatureConfig.Default, true)

    @Test
    fun theBlogTabOpensAPostsTitleWhosePurchaseCardOpensThePlansAndPairedWatchOpensOncePaid() {
        destination.setBoolean(DiscoveryFeatureConfig.Default, false)
        val user = ShellHarness.newUser("Roya")
        ShellHarness.signIn(user)
        ShellHarness.online()
        val controller = ShellHarness.start()
        val activity = controller.get()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "بلاگ") })
        ShellHarness.tap(activity, "بلاگ")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "نگاهی به باغ خاموش") })
        ShellHarness.tap(activity, "نگاهی به باغ خاموش")
        assertTrue(ShellHarness.waitFor(20_000) { ShellHarness.shows(drawn(activity), "خرید اشتراک") })
        ShellHarness.tap(activity, "خرید اشتراک")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "انتخاب اشتراک") })

        // Paired watch asks for a plan too, and opens by itself once the policy (read every 30 s)
        // allows streaming.
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed(); ShellHarness.settle(300) }
        // A chat link the policy denies (no plan, no chat) leads to the Chats hub, not the chat.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("moviebox://chat/dm-1")))
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "تماشای دونفره") })
        assertFalse(ShellHarness.nodes(activity).any { it.config.getOrNull(SemanticsProperties.TestTag) == "chat_message_input" })
        ShellHarness.tap(drawn(activity), "اجتماعی")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "تماشای دونفره") })
        var pairedWatch: SemanticsNode? = ShellHarness.nodes(activity).first { "تماشای دونفره" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        while (pairedWatch!!.config.getOrNull(SemanticsActions.OnClick) == null) pairedWatch = pairedWatch.parent
        pairedWatch.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "انتخاب اشتراک") })
        ShellHarness.stub.store.markPaidForTests(user.id)
        assertTrue(ShellHarness.waitFor(40_000) { !ShellHarness.shows(drawn(activity), "انتخاب اشتراک") && ShellHarness.shows(activity, "تماشای دونفره") })
    }
}
