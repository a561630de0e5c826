/*
 * Exercises the info page of ChatConversationViewModel for a direct chat and for a group. For the
 * direct chat it loads the peer's profile through RemotePeopleDiscoveryRepository, follows, mutes
 * and blocks, and reads the shared-playlist gallery straight from ChatSharingApi. For the group it
 * lists members and sends one of them a chat request. Results are checked in the view model's
 * state and in the stub's social and chat stores.
 */
package com.example.streamingapp.presentation.chat

import android.app.Application
import com.example.streamingapp.data.chat.ChatSharingApi
import com.example.streamingapp.data.social.PeopleDiscoveryApi
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.chat
import stubs.backend.social

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatInfoTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")
    private val mina = stub.Member("Mina")

    @After fun stop() = stub.shutdown()

    @Test
    fun chatInfoFollowsThePeerMutesBlocksListsMembersAsksOneToChatAndShowsTheSharedGallery() = runBlocking {
        val direct = stub.directChat(sara, reza)
        // The people repository is passed so the info page can load the peer's profile and follow.
        val vm = ChatConversationViewModel(direct, sara.repository, peopleRepository = RemotePeopleDiscoveryRepository(sara.api<PeopleDiscoveryApi>()))
        awaitUntil("the conversation") { vm.state.value.details != null }
        vm.openInfo()
        assertEquals(ChatConversationPage.INFO, vm.state.value.currentPage)
        // A direct chat's info page is the peer's profile, with a follow action.
        awaitUntil("the peer's profile") { vm.state.value.peerProfile != null }
        vm.togglePeerFollow()
        // follow returns non-null once the stub has recorded Sara following Reza.
        awaitUntil("the follow") { stub.store.social.follow(sara.id, reza.id) != null }

        // The gallery lists what was shared in the chat: here a playlist link.
        val playlist = stub.store.social.addPlaylist(reza.id, "شب‌های نوآر", emptyList())
        // The message's second line carries the playlist link the gallery picks up.
        reza.repository.sendTextMessage(direct, "ببین\nmoviebox://playlist/${playlist.id}")
        // Asks the API directly for the playlist category, not through the view model.
        val gallery = sara.api<ChatSharingApi>().gallery(direct, "playlist")
        assertEquals(listOf("شب‌های نوآر"), gallery.items.map { it.sharedContent?.title })

        vm.toggleMute()
        awaitUntil("the mute") { vm.state.value.details!!.summary.isMuted }
        vm.toggleBlock()
        awaitUntil("the block") { vm.state.value.details!!.blocked }
        // Checked in the stub store, so the block reached the backend and not only local state.
        assertTrue(stub.store.chat.blocked(sara.id, reza.id))

        val group = stub.store.social.addGroup("سینما", "", emptyList(), listOf(reza.id, sara.id, mina.id))
        val groupVm = ChatConversationViewModel(group.uid, sara.repository)
        awaitUntil("the group") { groupVm.state.value.details != null }
        groupVm.openInfo()
        groupVm.selectInfoTab(ChatInfoTab.MEMBERS)
        // Waits for two member entries; Mina must be one of them for the lookup below to succeed.
        awaitUntil("the members") { groupVm.state.value.memberActions.size == 2 }
        val minaActions = groupVm.state.value.memberActions.single { it.participant.user.publicUid == mina.id }
        assertTrue(minaActions.friendRequestsAllowed)
        groupVm.requestChat(mina.id)
        // requestPending on Mina's entry turns true once the chat request is sent.
        awaitUntil("the request") { groupVm.state.value.memberActions.single { it.participant.user.publicUid == mina.id }.requestPending }
    }
}
