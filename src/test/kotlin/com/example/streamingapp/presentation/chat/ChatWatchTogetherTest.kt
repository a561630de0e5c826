/*
 * Drives a direct chat's shared playback end to end against the stub backend with two signed-in
 * members, and separately checks the minimized playback bar inside a Robolectric activity. The
 * first test takes one view model through every stage of the session: preparing, starting by
 * heartbeat, pausing, reading and replying to a message mid-playback, moving between episodes, and
 * closing. After the key steps it reads the other member's repository to confirm the server holds
 * the same state. The second test composes ConversationBody on its own with hand-built details and
 * watch state, finds the play toggle through the semantics tree, and checks which playing flag its
 * command sends.
 */
package com.example.streamingapp.presentation.chat

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatPlaybackState
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.WatchMessageActions
import com.example.streamingapp.shell.ShellHarness
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.chat

/**
 * A plain Application replaces the app's own, so the Compose test can build a real
 * ComponentActivity without the app's startup.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatWatchTogetherTest {
    /**
     * JUnit builds a fresh instance for each test, so every test gets its own backend, members and
     * chats, and stop shuts that backend down.
     */
    private val stub = ChatStub()
    /**
     * Sara drives playback through the view model, while Reza's repository reads and writes from
     * the other side of the chat.
     */
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")

    @After fun stop() = stub.shutdown()

    @Test
    fun watchingTogetherStartsSyncsBeatsChangesEpisodeCarriesMessagesAndStops() = runBlocking {
        // Both members' repositories work on this one chat id.
        val chat = stub.directChat(sara, reza)
        // The episode needs a neighbour on both sides, so the later next and previous navigation
        // each has a target.
        val episode = stub.store.catalog.episodes.first { it.previous != null && it.next != null }
        // The episode is attached to the chat as Sara before the view model exists; startPlayback
        // later names it by id.
        sara.repository.addMovieToChat(chat, AddMovieToChatRequest("episode", episodeId = episode.id))
        val vm = ChatConversationViewModel(chat, sara.repository)
        awaitUntil("the conversation") { vm.state.value.details != null }
        // Reads the latest playback state on every call, and the two !! make the test fail at once
        // if details or playback are missing.
        val playback = { vm.state.value.details!!.playbackState!! }

        vm.startPlayback(episode.id)
        // The session appears in the view model's state only some time after the call, so the test
        // waits for it.
        awaitUntil("the session") { vm.state.value.details!!.playbackState != null }
        assertTrue(playback().isPreparing)
        // The player is ready: the heartbeat tells the server, and the session starts for both.
        vm.heartbeatPlayback(positionMs = 0, isPlaying = true)
        awaitUntil("the start") { playback().isPlaying }
        // Reza's repository asks the server directly, which shows that the start reached the
        // shared session and not only Sara's view.
        assertTrue(reza.repository.getChatDetails(chat).playbackState!!.isPlaying)

        // The wait below also requires isPlaybackCommandPending to clear, so Reza reads only after
        // the pause command at 60 000 ms has been answered.
        vm.updatePlayback(positionMs = 60_000, isPlaying = false)
        awaitUntil("the pause") { !playback().isPlaying && !vm.state.value.isPlaybackCommandPending }
        // Reza must see both the paused flag and the exact 60 000 ms position that Sara sent.
        val seen = reza.repository.getChatDetails(chat).playbackState!!
        assertFalse(seen.isPlaying)
        assertEquals(60_000, seen.positionMs)

        // Reza sends a text, refresh pulls it into Sara's view, and isMine separates it from her
        // own messages.
        reza.repository.sendTextMessage(chat, "این قسمت عالیه")
        vm.refresh()
        awaitUntil("the message") { vm.state.value.details!!.messages.any { !it.isMine } }
        val incoming = vm.state.value.details!!.messages.single { !it.isMine }
        // The message counts as unread for Sara until readDuringPlayback marks it, which drops her
        // chat's count from 1 to 0.
        assertEquals(1, sara.repository.getChats().single().unreadCount)
        assertTrue(vm.readDuringPlayback(incoming.publicUid))
        assertEquals(0, sara.repository.getChats().single().unreadCount)
        // The reply is checked in the backend store: the chat's last message must point at the
        // incoming message through replyTo.
        assertTrue(vm.replyDuringPlayback(incoming.publicUid, "موافقم"))
        assertEquals(incoming.publicUid, stub.store.chat.chats.getValue(chat).messages.last().replyTo)

        // Next, then previous: each step waits for the session's title id to become the
        // neighbouring episode, and the second step must return to the starting one.
        vm.navigateEpisode(playback().nextEpisodeId!!)
        awaitUntil("the next episode") { playback().titlePublicUid == episode.next!!.id }
        vm.navigateEpisode(playback().previousEpisodeId!!)
        awaitUntil("the previous episode") { playback().titlePublicUid == episode.id }

        // Once closed, the episode must appear in Reza's playedMovies for this chat.
        vm.closePlayback()
        awaitUntil("the stop") { playback().isClosed }
        assertTrue(reza.repository.getChatDetails(chat).playedMovies.any { it.contentPublicUid == episode.id })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMinimizedBarShowsAndTogglesTheMatchedSessionsPlayState() {
        // The shared session plays while this chat's own playback flag still says paused.
        val playback = ChatPlaybackState("s1", "فیلم", 0, 60_000, isPlaying = false, canSeek = true, canControlPlayback = true, publicWatchSessionUid = "w1")
        val details = ChatDetails(ChatSummary("c1", ChatType.DIRECT, "Reza", ""), emptyList(), emptyList(), emptyList(), emptyList(), playback)
        // The active public watch session has uid w1, the same as the chat playback's
        // publicWatchSessionUid, and its status is playing.
        val watch = PublicWatchControllerState(activeSession = PublicWatchSession("w1", "chat", "t1", "movie", 0, "playing", "active", 1))
        // Stays null until the toggle sends a command, so the assertion also fails if nothing is
        // sent.
        var sent: Boolean? = null
        // A real activity hosts the composition so that its semantics can be read from the window.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // Every callback is inert except onPlaybackCommand, which records the playing flag;
            // playbackMinimized set to true asks for the minimized bar.
            ConversationBody(
                details, false, 0, "", false, 0, null, null, rememberLazyListState(), false, null, {}, {}, {}, {}, {},
                playbackHidden = false, playbackMinimized = true, {}, {}, {}, {}, {}, { true }, { true }, {}, {}, {}, {}, emptyMap(), {},
                false, false, {}, onPlaybackCommand = { _, playing -> sent = playing }, { _, _ -> }, { _, _ -> }, {},
                watchState = watch, { WatchMessageActions({ true }, { true }) }, { _, _ -> true }, { true }, emptySet(), {},
            )
        }
        // Runs pending main-looper work so the composition is laid out before its nodes are
        // searched.
        ShadowLooper.idleMainLooper()
        // The toggle shows pause, and pressing it pauses.
        var toggle: SemanticsNode? = ShellHarness.windowNodes().single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("توقف") }
        // The content description can sit on a child node, so the loop climbs parents until it
        // reaches the first node with a click action.
        while (toggle!!.config.getOrNull(SemanticsActions.OnClick) == null) toggle = toggle.parent
        toggle.config[SemanticsActions.OnClick].action!!.invoke()
        // false means a pause was sent, so the toggle followed the session's playing status rather
        // than the chat's paused flag.
        assertEquals(false, sent)
    }
}
