package com.example.streamingapp.shell

import com.example.streamingapp.data.chat.ChatModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The chat hub from the app's bottom bar: a paid user's chats, with the other member's message. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatHubJobTest {
    @Test
    fun theHubOpensFromTheBottomBarAndListsTheChats() {
        val app = RuntimeEnvironment.getApplication()
        val store = ShellHarness.stub.store
        val sara = ShellHarness.newUser("Sara")
        val reza = ShellHarness.newUser("Reza")
        store.markPaidForTests(sara.id)
        val saraToken = store.newSession(sara)
        val rezaToken = store.newSession(reza)
        val saraChats = ChatModule.createRepository(app) { saraToken }
        val rezaChats = ChatModule.createRepository(app) { rezaToken }
        runBlocking {
            rezaChats.sendFriendRequest(sara.id)
            saraChats.acceptFriendRequest(saraChats.getIncomingFriendRequests().single().publicUid)
            rezaChats.sendTextMessage(rezaChats.getChats().single().publicUid, "فیلم امشب؟")
        }
        ShellHarness.signIn(sara)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "اجتماعی") })

        ShellHarness.tap(activity, "اجتماعی")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "گفتگوها") })
        ShellHarness.tap(activity, "گفتگوها")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "فیلم امشب؟") })
        assertTrue(ShellHarness.shows(activity, "Reza"))
    }
}
