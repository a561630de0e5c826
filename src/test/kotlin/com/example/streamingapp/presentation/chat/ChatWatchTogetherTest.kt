package com.example.streamingapp.presentation.chat

import android.app.Application
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.chat

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatWatchTogetherTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")

    @After fun stop() = stub.shutdown()

    @Test
    fun watchingTogetherStartsSyncsBeatsChangesEpisodeCarriesMessagesAndStops() = runBlocking {
        val chat = stub.directChat(sara, reza)
        val episode = stub.store.catalog.episodes.first { it.previous != null && it.next != null }
        sara.repository.addMovieToChat(chat, AddMovieToChatRequest("episode", episodeId = episode.id))
        val vm = ChatConversationViewModel(chat, sara.repository)
        awaitUntil("the conversation") { vm.state.value.details != null }
        val playback = { vm.state.value.details!!.playbackState!! }

        vm.startPlayback(episode.id)
        awaitUntil("the session") { vm.state.value.details!!.playbackState != null }
        assertTrue(playback().isPreparing)
        // The player is ready: the heartbeat tells the server, and the session starts for both.
        vm.heartbeatPlayback(positionMs = 0, isPlaying = true)
        awaitUntil("the start") { playback().isPlaying }
        assertTrue(reza.repository.getChatDetails(chat).playbackState!!.isPlaying)

        vm.updatePlayback(positionMs = 60_000, isPlaying = false)
        awaitUntil("the pause") { !playback().isPlaying && !vm.state.value.isPlaybackCommandPending }
        val seen = reza.repository.getChatDetails(chat).playbackState!!
        assertFalse(seen.isPlaying)
        assertEquals(60_000, seen.positionMs)

        reza.repository.sendTextMessage(chat, "این قسمت عالیه")
        vm.refresh()
        awaitUntil("the message") { vm.state.value.details!!.messages.any { !it.isMine } }
        val incoming = vm.state.value.details!!.messages.single { !it.isMine }
        assertEquals(1, sara.repository.getChats().single().unreadCount)
        assertTrue(vm.readDuringPlayback(incoming.publicUid))
        assertEquals(0, sara.repository.getChats().single().unreadCount)
        assertTrue(vm.replyDuringPlayback(incoming.publicUid, "موافقم"))
        assertEquals(incoming.publicUid, stub.store.chat.chats.getValue(chat).messages.last().replyTo)

        vm.navigateEpisode(playback().nextEpisodeId!!)
        awaitUntil("the next episode") { playback().titlePublicUid == episode.next!!.id }
        vm.navigateEpisode(playback().previousEpisodeId!!)
        awaitUntil("the previous episode") { playback().titlePublicUid == episode.id }

        vm.closePlayback()
        awaitUntil("the stop") { playback().isClosed }
        assertTrue(reza.repository.getChatDetails(chat).playedMovies.any { it.contentPublicUid == episode.id })
    }
}
