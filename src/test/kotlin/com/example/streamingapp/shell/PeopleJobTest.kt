package com.example.streamingapp.shell

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import com.example.streamingapp.MainActivity
import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.presentation.chat.discovery.DISCOVERABLE
import com.example.streamingapp.presentation.chat.discovery.PUBLIC
import com.example.streamingapp.presentation.chat.discovery.PeopleStub
import com.example.streamingapp.presentation.chat.discovery.WatcherCard
import com.example.streamingapp.shell.ShellHarness.labels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * People discovery from MainActivity against the stub: the Social tab's people mode lists a public
 * playlist and review; a one-letter search shows the minimum-length hint, a longer one finds the
 * author, whose CinematicProfile route shows her review, asks a member with no username to set one
 * up when her chat request is refused, follows her and keeps her reviews after one is opened and
 * left; the following section then lists her and her review.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PeopleJobTest {
    @Test
    fun peopleDiscoveryFindsAPersonAndHerCinematicPageFollowsHer() {
        val stub = PeopleStub(ShellHarness.stub)
        val mina = ShellHarness.newUser("Mina")
        val sara = stub.user("Sara", PUBLIC, DISCOVERABLE, "followWithoutApproval" to true, "chatRequestsAllowed" to true)
        ShellHarness.stub.store.markPaidForTests(mina.id)
        stub.social.addReview(sara.id, stub.titles[0], "A quiet masterpiece")
        stub.social.addPlaylist(sara.id, "Rainy noir", stub.titles.take(2))
        ShellHarness.signIn(mina)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows(activity, "اجتماعی") })
        ShellHarness.tap(activity, "اجتماعی")
        assertTrue(ShellHarness.waitFor { shows(activity, "A quiet masterpiece") && shows(activity, "Rainy noir") })

        var icon: SemanticsNode? = node(activity) { "جستجوی افراد" in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } }
        while (icon != null && SemanticsActions.OnClick !in icon.config) icon = icon.parent
        icon!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShellHarness.settle(300)
        search(activity, "S")
        assertTrue(ShellHarness.waitFor { shows(activity, "دست‌کم دو حرف وارد کنید.") })
        search(activity, "Sar")
        ShellHarness.settle(1_000)
        ShellHarness.tap(activity, "Sara")
        assertTrue(ShellHarness.waitFor { shows(activity, "دنبال کردن") && shows(activity, "A quiet masterpiece") })
        // Mina has no username: the stub refuses her chat request as needing a social profile,
        // and the app asks her to set one up.
        ShellHarness.tap(activity, "درخواست گفتگو")
        assertTrue(ShellHarness.waitFor { ShellHarness.windowNodes().any { "بعداً" in it.labels() } })
        ShellHarness.tapInWindows("بعداً")
        ShellHarness.tap(activity, "دنبال کردن")
        assertTrue(ShellHarness.waitFor { shows(activity, "لغو دنبال‌کردن") })
        assertEquals("ACCEPTED", stub.social.follow(mina.id, sara.id)?.status)
        // Her reviews, one opened and back: the page keeps them.
        ShellHarness.tap(activity, "همه")
        assertTrue(ShellHarness.waitFor { "A quiet masterpiece" in ShellHarness.screenText(activity) })
        ShellHarness.tap(activity, "A quiet masterpiece")
        assertTrue(ShellHarness.waitFor { "نقد" in ShellHarness.screenText(activity) && !shows(activity, "لغو دنبال‌کردن") })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(ShellHarness.waitFor { shows(activity, "لغو دنبال‌کردن") })
        ShellHarness.settle(2_000)
        assertTrue("A quiet masterpiece" in ShellHarness.screenText(activity))

        // Back in people mode, the following section lists her among the people one follows.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(ShellHarness.waitFor { shows(activity, "دنبال‌شده‌ها") })
        ShellHarness.settle(1_000)
        shows(activity, "")
        ShellHarness.tap(activity, "دنبال‌شده‌ها")
        assertTrue(ShellHarness.waitFor { followed(activity) == listOf("Sara") })
        // Her review reached the following activity on the feed socket's invalidation, with no refresh tapped.
        assertTrue(ShellHarness.waitFor { shows(activity, "A quiet masterpiece") })
    }

    /** On a wide window people discovery keeps to a readable column of at most 720 dp. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    fun onAWideWindowPeopleDiscoveryKeepsToAReadableColumn() {
        val mina = ShellHarness.newUser("Mina")
        ShellHarness.stub.store.markPaidForTests(mina.id)
        ShellHarness.signIn(mina)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows(activity, "اجتماعی") })
        ShellHarness.tap(activity, "اجتماعی")
        assertTrue(ShellHarness.waitFor { shows(activity, "جستجوی افراد") })
        var list: SemanticsNode? = node(activity) { "جستجوی افراد" in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } }
        while (list != null && SemanticsProperties.VerticalScrollAxisRange !in list.config) list = list.parent
        assertTrue(list!!.boundsInRoot.width <= 720f)
    }

    /** A watcher card's request button asks for the watcher's watch session, not for the watcher. */
    @Test
    fun aWatcherCardAsksForTheWatchersSession() {
        val requested = mutableListOf<String>()
        val watcher = OnlineWatcher(publicUserUid = "user-sara", displayName = "Sara", sessionPublicUid = "session-sara", currentTitle = DiscoveryTitle("t-1", "Rainy noir", "movie"))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { WatcherCard(watcher, onOpenProfile = {}, onWatchRequest = { requested += it }) }
        ShellHarness.settle(300)
        ShellHarness.tapInWindows("درخواست تماشای مشترک")
        assertEquals(listOf("session-sara"), requested)
    }

    /** The names in the following section's strip of people one follows. */
    private fun followed(activity: MainActivity): List<String> {
        shows(activity, "")
        val texts = ShellHarness.screenText(activity)
        val start = texts.indexOf("پنهان‌کردن دنبال‌شده‌ها")
        return if (start < 0) emptyList() else texts.subList(start + 1, texts.indexOf("جستجوی افراد")).filter { it == "Sara" }.distinct()
    }

    /** The first node on screen that [matches] (drawn first, so lazy lists hold their items). */
    private fun node(activity: MainActivity, matches: (SemanticsNode) -> Boolean): SemanticsNode {
        shows(activity, "")
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk(ShellHarness.composeRoot(activity).semanticsOwner.unmergedRootSemanticsNode)
        return out.first(matches)
    }

    private fun search(activity: MainActivity, text: String) {
        node(activity) { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        ShellHarness.settle(300)
    }
}
