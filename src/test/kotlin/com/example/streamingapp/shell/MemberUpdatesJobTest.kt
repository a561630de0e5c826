package com.example.streamingapp.shell

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.shell.ShellHarness.labels
import com.example.streamingapp.shell.ShellHarness.tapInWindows
import java.util.Collections
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import stubs.backend.StubBroadcast
import stubs.backend.payments
import stubs.backend.profileArea

/**
 * What the root hands on as the server's state changes, from MainActivity against the stub: a new
 * broadcast lights Home's bell without a reload and reading it clears it; Profile's share tile
 * shows the latest release's link; the plans take a raised payment configuration revision and, once
 * the order is paid, the new subscription; that member's download refused for want of a download
 * folder asks for one and opens Downloads.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MemberUpdatesJobTest {
    private val store get() = ShellHarness.stub.store

    private fun shows(label: String) = ShellHarness.windowNodes().any { node -> node.labels().any { label in it } }

    /** The header's bell has its unread dot beside its icon. */
    private fun unreadDot() = ShellHarness.windowNodes()
        .first { "اعلان‌ها" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }.parent!!.children.size > 1

    /** What the server sends on its access-policy channel when a user's state changed. */
    private fun policyChanged(userId: String) = store.publish("private:v1:access-policy", mapOf("event" to "access_policy.changed"), userId)

    @Test
    fun broadcastsShareLinkPaymentRevisionsAPaidOrderAndAMissingDownloadFolderReachTheScreens() {
        val user = ShellHarness.newUser("Nava")
        store.profileArea.readBroadcasts[user.id] = Collections.synchronizedSet(store.profileArea.broadcasts.map { it.id }.toMutableSet())
        ShellHarness.signIn(user)
        ShellHarness.online()
        val activity = ShellHarness.start().get()
        // Frames come only as the looper's clock moves (Home asks for one frame after another; TopBarJobTest).
        ShadowChoreographer.setPaused(true)
        assertTrue(ShellHarness.waitFor { shows("The Quiet Orchard") })
        assertTrue(!unreadDot())

        // A new broadcast: the bell's dot shows with no reload; reading it clears the dot.
        val news = StubBroadcast("b-${store.nextId()}", "فصل تازهٔ سریال‌ها", "قسمت‌های تازه رسید.", "INFO", System.currentTimeMillis(), false)
        store.profileArea.broadcasts += news
        policyChanged(user.id)
        assertTrue(ShellHarness.waitFor(10_000) { unreadDot() })
        tapInWindows("اعلان‌ها")
        assertTrue(ShellHarness.waitFor { shows(news.title) })
        tapInWindows(news.title)
        assertTrue(ShellHarness.waitFor { news.id in store.profileArea.readBroadcasts[user.id].orEmpty() })
        tapInWindows("بازگشت")
        if (!shows("The Quiet Orchard")) tapInWindows("بازگشت")
        assertTrue(ShellHarness.waitFor { shows("The Quiet Orchard") && !unreadDot() })

        // Profile's share tile (the panel before the playlists tile) shows the latest release's link.
        tapInWindows("پروفایل")
        assertTrue(ShellHarness.waitFor { shows("لیست‌ها") })
        var stat = ShellHarness.windowNodes().first { "لیست‌ها" in it.labels() }
        while (stat.config.getOrNull(SemanticsActions.OnClick) == null) stat = stat.parent!!
        val row = stat.parent!!.children
        row[row.indexOfFirst { it.id == stat.id } - 1].config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ShellHarness.waitFor { shows("${ShellHarness.stub.releaseOrigin}/releases/android/absolute-cinema-latest.apk") })
        tapInWindows("بستن")

        // A raised payment configuration revision refetches the plans' methods.
        tapInWindows("تهیهٔ اشتراک")
        assertTrue(ShellHarness.waitFor { shows("انتخاب اشتراک") })
        tapInWindows("انتخاب اشتراک")
        assertTrue(ShellHarness.waitFor { shows("درگاه پرداخت اینترنتی") })
        val payments = store.payments
        payments.methods += payments.methods.single() + mapOf("id" to "web_wallet", "title" to "کیف پول الکترونیک", "displayOrder" to 2)
        payments.configRevision = 2
        policyChanged(user.id)
        assertTrue(ShellHarness.waitFor(10_000) { shows("کیف پول الکترونیک") })

        // The order the gateway marks paid (by this test alone): its result brings the new plan.
        tapInWindows("درگاه پرداخت اینترنتی")
        tapInWindows("پرداخت")
        assertTrue(ShellHarness.waitFor { payments.checkouts.any { it.userId == user.id } && shows("وضعیت آخرین پرداخت") })
        assertTrue(!shows("اشتراک فعال شما"))
        payments.markPaidForTests(payments.checkouts.single { it.userId == user.id })
        tapInWindows("وضعیت آخرین پرداخت")
        assertTrue(ShellHarness.waitFor { shows("پرداخت تأیید شد") })
        assertTrue(ShellHarness.waitFor { shows("اشتراک فعال شما") })
        tapInWindows("بستن")

        // Now paid, with no download folder chosen: the download asks for one and opens Downloads.
        policyChanged(user.id)
        activity.onBackPressedDispatcher.onBackPressed()
        ShellHarness.settle(300)
        tapInWindows("خانه")
        assertTrue(ShellHarness.waitFor { shows("The Quiet Orchard") })
        tapInWindows("The Quiet Orchard")
        assertTrue(ShellHarness.waitFor(20_000) { shows("دانلود 480p") })
        tapInWindows("دانلود 480p")
        assertTrue(ShellHarness.waitFor(10_000) { shows("مسیر ذخیرهٔ دانلودها") })
        tapInWindows("تنظیم مسیر")
        assertTrue(ShellHarness.waitFor { shows("هنوز پوشه‌ای انتخاب نشده است") && !shows("مسیر ذخیرهٔ دانلودها") })
    }
}
