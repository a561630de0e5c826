/*
 * Checks the ways titles and playlists get into a chat. The movie picker in
 * ChatConversationViewModel searches NetworkMovieRepository, adds a film to the chat's list and
 * starts playback. The playlist picker shares a playlist as a link message with a preview.
 * ChatMoviePickerViewModel adds one title to several chosen chats. Results are read back through
 * the other members' repositories and ChatSharingApi.
 */
package com.example.streamingapp.presentation.chat

import android.app.Application
import com.example.streamingapp.data.chat.ChatSharingApi
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.data.social.PeopleDiscoveryApi
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import stubs.backend.social
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatTitlesTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")
    private val mina = stub.Member("Mina")

    @After fun stop() = stub.shutdown()

    /**
     * A title with no seasons, so picking it needs no episode choice.
     */
    private val movie = stub.store.catalog.titles.first { it.seasons == null }

    @Test
    fun aTitleChosenInTheChatsMoviePickerIsAddedToTheChatsListAndPlayed() = runBlocking {
        val chat = stub.directChat(sara, reza)
        // The movie repository is passed so the picker can search the stub's catalog.
        val vm = ChatConversationViewModel(chat, sara.repository, movieRepository = NetworkMovieRepository(sara.api<StreamingApi>()))
        awaitUntil("the conversation") { vm.state.value.details != null }
        vm.openMoviePicker()
        vm.searchMovies(movie.title)
        awaitUntil("the search") { vm.state.value.movieResults.any { it.id == movie.id } }
        // Choosing a film (no episode to pick) adds it to the chat's list and starts it there.
        vm.selectChatTitle(vm.state.value.movieResults.first { it.id == movie.id }.id)
        awaitUntil("the added title") { vm.state.value.details!!.addedMovies.any { it.contentPublicUid == movie.id } }
        // Playback state now points at the chosen title.
        assertEquals(movie.id, vm.state.value.details!!.playbackState!!.titlePublicUid)
        // Reza sees the same added title, so it was stored on the backend.
        assertEquals(listOf(movie.id), reza.repository.getChatDetails(chat).addedMovies.map { it.contentPublicUid })
    }

    @Test
    fun aPlaylistIsSharedIntoAChat() = runBlocking {
        val chat = stub.directChat(sara, reza)
        // The playlist is created directly in the stub's store, holding the chosen film.
        val playlist = stub.store.social.addPlaylist(sara.id, "کلاسیک‌های نوآر", listOf(movie.id))
        val vm = ChatConversationViewModel(chat, sara.repository, peopleRepository = RemotePeopleDiscoveryRepository(sara.api<PeopleDiscoveryApi>()))
        awaitUntil("the conversation") { vm.state.value.details != null }
        vm.openPlaylistPicker()
        awaitUntil("the playlists") { vm.state.value.shareablePlaylists.any { it.playlistUid == playlist.id } }
        vm.sharePlaylist(playlist.id)
        // Both flags off means the picker has closed and the share is finished.
        awaitUntil("the shared playlist") { !vm.state.value.playlistPickerOpen && !vm.state.value.playlistSharing }
        val received = reza.repository.getChatDetails(chat).messages.single()
        // The message is the playlist name, a newline, then the moviebox link carrying its id.
        assertEquals("کلاسیک‌های نوآر\nmoviebox://playlist/${playlist.id}", received.content)
        // The chat shows a preview card for the link.
        awaitUntil("the preview") { vm.state.value.sharedPlaylistPreviews[playlist.id]?.title == "کلاسیک‌های نوآر" }
    }

    @Test
    fun aTitleIsSharedToTheChosenChats() = runBlocking {
        val withReza = stub.directChat(sara, reza)
        val withMina = stub.directChat(sara, mina)
        // The people the title can go to, each with the chat it would land in.
        val recipients = sara.api<ChatSharingApi>().recipients("friends").items
        assertEquals(setOf(withReza, withMina), recipients.filter { it.canSend }.mapNotNull { it.chatUid }.toSet())

        val picker = ChatMoviePickerViewModel(sara.repository)
        // loadChats and addTitle are called directly and finish before the checks, so no
        // awaitUntil is needed.
        val chosen = picker.loadChats().filter { it.publicUid in setOf(withReza, withMina) }
        // Each chosen chat gets the same title id, with type movie.
        chosen.forEach { picker.addTitle(it.publicUid, movie.id, "movie") }
        assertEquals(listOf(movie.id), reza.repository.getChatDetails(withReza).addedMovies.map { it.contentPublicUid })
        assertEquals(listOf(movie.id), mina.repository.getChatDetails(withMina).addedMovies.map { it.contentPublicUid })
    }
}
