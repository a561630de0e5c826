/*
 * Checks the chats hub. ChatsViewModel lists Sara's direct chat and group with unread counts,
 * filters by type, and pins, blocks, deletes for oneself and leaves. FriendRequestsViewModel
 * counts her pending incoming request. Each action is followed by awaitUntil on the hub's state
 * and a check against the stub's store or another member's repository.
 */
package com.example.streamingapp.presentation.chat

import android.app.Application
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.social

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatHubTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")
    private val mina = stub.Member("Mina")

    @After fun stop() = stub.shutdown()

    @Test
    fun chatsAreListedWithUnreadCountsFilteredPinnedDeletedBlockedAndLeft() = runBlocking {
        val direct = stub.directChat(sara, reza)
        reza.repository.sendTextMessage(direct, "سلام")
        reza.repository.sendTextMessage(direct, "فیلم امشب؟")
        val group = stub.store.social.addGroup("سینما", "", emptyList(), listOf(mina.id, sara.id))
        mina.repository.sendTextMessage(group.uid, "خوش آمدید")
        // A request that Sara has not answered yet.
        mina.repository.sendFriendRequest(sara.id)

        val hub = ChatsViewModel(sara.repository)
        val requests = FriendRequestsViewModel(sara.repository)
        // Both view models start loading without an explicit call; the test waits for both before
        // reading counts.
        awaitUntil("the chats") { hub.state.value.chats.size == 2 && !requests.state.value.isLoading }
        assertEquals(2, hub.state.value.chats.single { it.publicUid == direct }.unreadCount)
        // Three unread: two in the direct chat plus one in the group.
        assertEquals(3, hub.state.value.totalUnreadCount)
        // groupUnreadCount covers only the group's single message.
        assertEquals(1, hub.state.value.groupUnreadCount)
        assertEquals(1, requests.state.value.pendingIncomingCount)

        hub.setFilter(ChatFilter.GROUP)
        awaitUntil("the groups") { !hub.state.value.isLoading && hub.state.value.chats.all { it.type == ChatType.GROUP } }
        assertEquals(listOf(group.uid), hub.state.value.chats.map { it.publicUid })
        hub.setFilter(ChatFilter.ALL)

        // A lambda, so each call reads the row from the current state after every change.
        val directRow = { hub.state.value.allChats.single { it.publicUid == direct } }
        // After switching back to ALL, waits for the direct chat to be listed again before pinning
        // it.
        awaitUntil("both rows") { hub.state.value.chats.size == 2 }
        hub.togglePin(directRow())
        awaitUntil("the pin") { directRow().isPinned }

        hub.blockChat(directRow())
        awaitUntil("the block") { !hub.state.value.actionInProgress }
        // The details still load after blocking and report the chat as blocked.
        assertTrue(sara.repository.getChatDetails(direct).blocked)

        hub.deleteChat(directRow(), twoSided = false)
        awaitUntil("the deletion") { hub.state.value.allChats.none { it.publicUid == direct } }
        // Deleting for oneself leaves the chat with the other member.
        assertEquals(listOf(direct), reza.repository.getChats().map { it.publicUid })

        hub.leaveChat(hub.state.value.allChats.single { it.publicUid == group.uid })
        awaitUntil("leaving the group") { hub.state.value.allChats.isEmpty() }
        // Leaving removes Sara from the stub's group, so only Mina is left.
        assertEquals(listOf(mina.id), group.members.toList())
    }
}
