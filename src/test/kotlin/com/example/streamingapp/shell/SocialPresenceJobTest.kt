package com.example.streamingapp.shell

import android.graphics.BitmapFactory
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.presentation.player.PublicPlaybackPreference
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.shell.ShellHarness.labels
import com.example.streamingapp.shell.ShellHarness.tapInWindows
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.runBlocking
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.User
import stubs.backend.social

/**
 * What the root keeps running for a signed-in paid member, from MainActivity against the stub:
 * her public listing restored at sign-in (and kept, and withdrawn from its title page after night
 * mode recreates the activity), presence (another member sees her online), the title page's public
 * listing switched on and off as another member sees it, the in-app notification of a chat request
 * (its banner, framed in the app's background, opens the requests, keeping one copy when they are
 * already open, or "later" closes it), the Chats tab's unread badge, another member's listing
 * opened and closed as her open watchers pane shows it, a watch request the host accepts, which
 * opens the paired chat with no reload, and her sign-out, which closes her listing, shows her offline
 * at once and leaves public watching off for the member who signs in next.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SocialPresenceJobTest {
    private val social get() = ShellHarness.stub.store.social

    private fun people(user: User) = ShellHarness.stub.store.newSession(user).let { token ->
        RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(tokenProvider = { token }))
    }

    private fun shows(label: String) = ShellHarness.windowNodes().any { node -> node.labels().any { label in it } }

    private fun tagged(tag: String) = ShellHarness.windowNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    @Test
    fun presenceNotificationsUnreadChatsPublicListingAndAnAcceptedWatchRequest() {
        val dara = ShellHarness.newUser("Dara").apply { username = "dara" }
        ShellHarness.stub.store.markPaidForTests(dara.id)
        social.settingsOf(dara.id).putAll(mapOf("discoverable" to true, "chatRequestsAllowed" to true))
        val omidUser = ShellHarness.newUser("Omid").apply { username = "omid" }
        val omid = people(omidUser)
        fun daraOnline() = runBlocking { omid.getBroadPeople() }.single { it.userUid == dara.id }.isOnline
        fun daraListed() = runBlocking { omid.getOnlineWatchers() }.any { it.publicUserUid == dara.id }
        assertFalse(daraOnline())
        // A listing she left open elsewhere comes back at sign-in.
        runBlocking { people(dara).createPublicWatchSession("t-3", "movie", 0L) }
        ShellHarness.signIn(dara)
        val app = ShellHarness.start()
        assertTrue(ShellHarness.waitFor { PublicPlaybackPreference.titlePublicUid.value == "t-3" })
        // It stays listed for others once the start has settled: the start's own first value stops nothing.
        ShellHarness.settle()
        assertTrue(runBlocking { omid.getOnlineWatchers() }.any { it.publicUserUid == dara.id && it.currentTitle.publicUid == "t-3" })
        // Night mode recreates the activity on her title page with the listing on, and its card still withdraws it.
        assertTrue(ShellHarness.waitFor { shows("Last Train to Lyon") })
        tapInWindows("Last Train to Lyon")
        RuntimeEnvironment.setQualifiers("+night")
        val activity = app.configurationChange().visible().get()
        assertTrue(ShellHarness.waitFor(20_000) { shows("نمایش من به کاربران آنلاین") })
        tapInWindows("نمایش من به کاربران آنلاین")
        tapInWindows("نمایش من به کاربران آنلاین فعال است")
        assertTrue(ShellHarness.waitFor { !daraListed() })
        tapInWindows("بازگشت")
        // (Home is left at once: a recommendation card whose impression was counted keeps asking for frames.)
        assertTrue(ShellHarness.waitFor { shows("The Quiet Orchard") })
        tapInWindows("The Quiet Orchard")
        assertTrue(ShellHarness.waitFor { daraOnline() })

        // The title page's switch publishes the listing, which Omid sees, and withdraws it.
        fun listed() = runBlocking { omid.getOnlineWatchers() }.any { it.publicUserUid == dara.id && it.currentTitle.publicUid == "t-1" }
        assertTrue(ShellHarness.waitFor(20_000) { shows("نمایش من به کاربران آنلاین") })
        tapInWindows("نمایش من به کاربران آنلاین")
        tapInWindows("نمایش من به کاربران آنلاین غیرفعال است")
        assertTrue(ShellHarness.waitFor { listed() })
        tapInWindows("نمایش من به کاربران آنلاین فعال است")
        assertTrue(ShellHarness.waitFor { !daraListed() })
        tapInWindows("بازگشت")
        tapInWindows("پروفایل")

        // A chat request from Omid: the banner opens the requests and is read.
        runBlocking { omid.sendChatRequest(dara.id) }
        assertTrue(ShellHarness.waitFor { shows("مشاهده درخواست") })
        // The margin beside the banner has the app's background, not the window's grey.
        val shot = File.createTempFile("banner", ".png").also { it.deleteOnExit(); ShellHarness.screenshot(activity, it) }
        val beside = ShellHarness.windowNodes().first { "مشاهده درخواست" in it.labels() }.boundsInWindow.center.y.toInt()
        assertEquals(CinematicPalette.background.toArgb(), shot.inputStream().use(BitmapFactory::decodeStream).getPixel(4, beside))
        tapInWindows("مشاهده درخواست")
        assertTrue(ShellHarness.waitFor { shows("رد کردن") && shows("Omid") })
        assertTrue(ShellHarness.waitFor { !shows("مشاهده درخواست") && social.readNotifications.any { it.startsWith(dara.id) } })
        tapInWindows("رد کردن")
        assertTrue(ShellHarness.waitFor { social.chatRequestBetween(dara.id, omidUser.id)?.status != "pending" })
        // Leo's request meanwhile (withdrawn after): its banner lies clear of the back arrow, and "later" closes it as read.
        val leo = ShellHarness.newUser("Leo").apply { username = "leo" }
        runBlocking { people(leo).sendChatRequest(dara.id) }
        assertTrue(ShellHarness.waitFor { shows("Leo درخواست گفتگو داده است") })
        ShellHarness.windowNodes().let { nodes ->
            assertTrue(nodes.first { "بازگشت" in it.labels() }.boundsInWindow.top >= nodes.first { "بعداً" in it.labels() }.boundsInWindow.bottom)
        }
        tapInWindows("بعداً")
        assertTrue(ShellHarness.waitFor { !shows("Leo درخواست") && "${dara.id}|n-${social.chatRequestBetween(dara.id, leo.id)!!.uid}" in social.readNotifications })
        runBlocking { people(leo).cancelChatRequest(dara.id) }
        // Nima's banner, opened while the requests are open, keeps one copy: one Back leaves them (withdrawn after).
        val nima = people(ShellHarness.newUser("Nima").apply { username = "nima" })
        runBlocking { nima.sendChatRequest(dara.id) }
        assertTrue(ShellHarness.waitFor { shows("مشاهده درخواست") })
        tapInWindows("مشاهده درخواست")
        assertTrue(ShellHarness.waitFor { !shows("مشاهده درخواست") })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(ShellHarness.waitFor { !shows("درخواست‌های گفتگو") })
        runBlocking { nima.cancelChatRequest(dara.id) }

        // Reza's message shows on the Chats tab's badge.
        chatFromReza(dara)
        assertTrue(ShellHarness.waitFor { tagged("navigation-badge-chats")?.let { badge -> "1" in badge.children.flatMap { it.labels() } } == true })

        // Dara asks Sara's open session; Sara accepts and Dara's hub opens the paired chat by itself.
        val sara = ShellHarness.newUser("Sara")
        social.settingsOf(sara.id)["allowWatchRequests"] = true
        val saraPeople = people(sara)
        tapInWindows("اجتماعی")
        assertTrue(ShellHarness.waitFor { shows("تماشای دونفره") })
        tapInWindows("تماشای دونفره")
        // The open pane hears of Sara's listing opened, closed and opened again.
        assertTrue(ShellHarness.waitFor { shows("کسی آنلاین نیست") })
        val listing = runBlocking { saraPeople.createPublicWatchSession("t-2", "movie", 0L) }
        assertTrue(ShellHarness.waitFor { shows("Sara") })
        runBlocking { saraPeople.closePublicWatchSession(listing.publicUid) }
        assertTrue(ShellHarness.waitFor { shows("کسی آنلاین نیست") })
        runBlocking { saraPeople.createPublicWatchSession("t-2", "movie", 0L) }
        assertTrue(ShellHarness.waitFor { shows("Sara") })
        tapInWindows("فانوس‌های کاغذی")
        tapInWindows("درخواست تماشای مشترک")
        assertTrue(ShellHarness.waitFor { social.watchRequests.values.any { it.requesterId == dara.id && it.status == "pending" } })
        runBlocking { saraPeople.acceptIncomingWatchRequest(social.watchRequests.values.single { it.requesterId == dara.id }.uid) }
        assertTrue(ShellHarness.waitFor { tagged("chat_message_input") != null })

        // Signing out closes her listing, marks her absent with her token and resets public watching, so Omid
        // signing in next starts with it off.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(ShellHarness.waitFor { shows("تماشای دونفره") })
        tapInWindows("خانه")
        assertTrue(ShellHarness.waitFor { shows("The Quiet Orchard") })
        tapInWindows("The Quiet Orchard")
        assertTrue(ShellHarness.waitFor(20_000) { shows("نمایش من به کاربران آنلاین") })
        tapInWindows("نمایش من به کاربران آنلاین")
        tapInWindows("نمایش من به کاربران آنلاین غیرفعال است")
        assertTrue(ShellHarness.waitFor { listed() })
        tapInWindows("بازگشت")
        tapInWindows("پروفایل")
        tapInWindows("خروج از حساب")
        tapInWindows("خروج")
        assertTrue(ShellHarness.waitFor(5_000) { !daraListed() && !daraOnline() })
        assertFalse(PublicPlaybackPreference.enabled.value)
        ShellHarness.stub.store.markPaidForTests(omidUser.id)
        ShellHarness.type(activity, "ایمیل یا شماره موبایل", omidUser.email!!)
        ShellHarness.type(activity, "رمز عبور", "secret-pass")
        tapInWindows("ورود")
        assertTrue(ShellHarness.waitFor { shows("The Quiet Orchard") })
        tapInWindows("The Quiet Orchard")
        assertTrue(ShellHarness.waitFor(20_000) { shows("نمایش من به کاربران آنلاین") })
        tapInWindows("نمایش من به کاربران آنلاین")
        assertTrue(shows("نمایش من به کاربران آنلاین غیرفعال است"))
        assertFalse(PublicPlaybackPreference.enabled.value)
    }
}
