package com.example.streamingapp.shell

import com.example.streamingapp.presentation.chat.discovery.DISCOVERABLE
import com.example.streamingapp.presentation.chat.discovery.PUBLIC
import com.example.streamingapp.presentation.chat.discovery.PeopleStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * People discovery from MainActivity against the stub: the Social tab shows a public review in the
 * people mode's activity feed, its author's name opens the CinematicProfile route, and its follow
 * button follows her.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PeopleJobTest {
    @Test
    fun aReviewInPeopleDiscoveryOpensItsAuthorsCinematicPageWhereSheIsFollowed() {
        val stub = PeopleStub(ShellHarness.stub)
        val mina = ShellHarness.newUser("Mina")
        val sara = stub.user("Sara", PUBLIC, DISCOVERABLE, "followWithoutApproval" to true)
        stub.social.addReview(sara.id, stub.titles[0], "A quiet masterpiece")
        ShellHarness.signIn(mina)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows(activity, "اجتماعی") })
        ShellHarness.tap(activity, "اجتماعی")
        assertTrue(ShellHarness.waitFor { shows(activity, "A quiet masterpiece") })

        ShellHarness.tap(activity, "Sara")
        assertTrue(ShellHarness.waitFor { shows(activity, "دنبال کردن") && shows(activity, "A quiet masterpiece") })
        ShellHarness.tap(activity, "دنبال کردن")
        assertTrue(ShellHarness.waitFor { shows(activity, "لغو دنبال‌کردن") })
        assertEquals("ACCEPTED", stub.social.follow(mina.id, sara.id)?.status)
    }
}
